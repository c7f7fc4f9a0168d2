package calrira.graphics;

import calrira.units.Quantity2;

/**
 * Base for renderers joined in a chain, each with at most one upstream and one downstream
 * renderer, kept in step by setParentRenderer and render. parent is the model being drawn, and
 * modelListener hears view changes.
 */
public abstract class AbstractGraphicsView implements GraphicsRenderer {
   /**
    * The model that we are rendering
    */
   private BoundedPaintable parent = null;

   private PrintableSource modelListener = null;

   protected GraphicsRenderer upstream   = null;   // Pointer to renderer that is upstream
   protected GraphicsRenderer downstream = null;   // Pointer to downstream renderer


   //--------------------------------------------------------------------
   // Base genericized accessor/mutators

   public void setTransform(BoundedPaintable listener) {
      this.parent = listener;
   }

   public BoundedPaintable getTransform() {
      return parent;
   }

   public void setRenderState(PrintableSource renderState) {
      modelListener = renderState;
   }

   public PrintableSource getRenderState() {
      return modelListener;
   }

   public GraphicsRenderer getParentRenderer() {
      return upstream;
   }

   public GraphicsRenderer getChildRenderer() {
      return downstream;
   }

   /**
    * Change renderers so that 'r' is both the upstream renderer
    * and a listener for our events.  1-1 relationship.
    * @param r The renderer to set as the upstream renderer
    */
   public void setParentRenderer(GraphicsRenderer r) {
      // r must be non-null. The back-pointer check ends the mutual calls: r.render(this) calls
      // back into setParentRenderer, which finds upstream already equal to r and stops.
      upstream = r;

      if (upstream.getChildRenderer() != this) {
         // Make the upstream renderer listen to us.
         upstream.render(this);
      }
   }

   /**
    * Change renderers so that 'r' is both the downstream renderer,
    * and that we notify it of changes.  1-1 relationship.
    * @param r The renderer to set as the downstream renderer
    */
   public void render(GraphicsRenderer r) {

      // Mirror of setParentRenderer; the same back-pointer check stops the exchange after one
      // round.
      downstream = r;

      if (downstream.getParentRenderer() != this) {
         // Make the downstream renderer listen to us.
         downstream.setParentRenderer(this);
      }
   }

   public BoundingBox getBoundingBox() {
      // Only the topmost renderer supplies the bounding box of the
      // entire model chain.
      if (upstream != null)
         return upstream.getBoundingBox();

      // With no upstream, the model's bounds are used. With neither, a message goes to standard
      // error and null is returned.
      if (parent != null)
         return parent.getBoundingBox();

      System.err.println("AbstractGraphicsView.getDrawableBoundingBox: error: No parent object!");
      return null;
   }

   /**
    * Prints through the listener of this view or, when this view has none,
    * through the first upstream view that has one.
    */
   public void print() {
      if (modelListener != null)
         modelListener.print();
      else if (upstream != null)
         upstream.print();
   }

   //--------------------------------------------------------------------
   // Utility methods

   /**
    * Call this function from subclasses to notify the
    * drawable that the drawing we are rendering has changed.
    */
   protected void notifyParent() {
      // The model redraws itself through this view.
      if (parent != null)
         parent.draw(this);
   }

   /**
    * Notify our listener of changes in our view.
    */
   protected void notifyListener() {
      if (modelListener != null)
         modelListener.viewChanged();
   }

   //--------------------------------------------------------------------
   // Notification methods

   // These methods are used for notifying everyone about a change
   // in different properties.

   public abstract void rendererResized();

   public abstract void drawableModified();

   public abstract void reset();

   public abstract void finishRendering();

   //--------------------------------------------------------------------
   // Drawing methods.

   public abstract Quantity2 getDeviceResolution();

   public abstract BoundingBox getRendererBoundingBox();

   public abstract void drawLabel(String string, Quantity2 x, Quantity2 y, int horizontalAlign, int verticalAlign);   

   public abstract void setLineWidth(Quantity2 lineWidth);

   public abstract void drawString(String string, int horizontalAlign, Quantity2 lineWidth);

   public abstract void setBackgroundColor(ColorValue c);

   public abstract ColorValue getBackgroundColor();

   public abstract void setForegroundColor(ColorValue c);

   public abstract ColorValue getForegroundColor();

   public abstract void drawImage(PixelImage image, Quantity2 x, Quantity2 y, Quantity2 angle, Quantity2 scale);

   public abstract void drawText(PointList pl, boolean centerAtOrigin);

   public abstract void drawShape(CalriraPointList path, boolean centerAtOrigin, boolean autoclose);

   public abstract void drawEllipse(Quantity2 x, Quantity2 y, Quantity2 width, Quantity2 height, boolean centerAtOrigin);

   public abstract void drawRectangle(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2, boolean fat);

   public abstract void drawLine(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2);
}
