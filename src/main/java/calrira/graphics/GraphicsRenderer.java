/*
 * Defines one link in a renderer chain. setParentRenderer and render connect the links,
 * setTransform attaches the model and setRenderState the listener. Drawing elements call the draw
 * and state methods, so later draws use the current line width, font and colors.
 */
package calrira.graphics;

import calrira.units.Quantity2;

/**
 * A renderer in a chain of views.  Each renderer has at most one upstream
 * renderer (nearer the drawing) and one downstream renderer (nearer the
 * device).  Drawing calls travel downstream; resize and finish
 * notifications travel upstream.  AbstractGraphicsView is the base of
 * every implementation.
 */
public interface GraphicsRenderer
{
   //--------------------------------------------------------------------
   // The model, its listener and the chain

   /** Sets the model that this renderer draws. */
   public void setTransform(BoundedPaintable listener);

   /**
    * Returns the model last set with setTransform.
    */
   public BoundedPaintable getTransform();

   /** Sets the listener told of changes in this view. */
   public void setRenderState(PrintableSource renderState);

   /**
    * Returns the listener last set with setRenderState, which print also goes through.
    */
   public PrintableSource getRenderState();

   /**
    * The upstream renderer, nearer the drawing, as set with setParentRenderer.
    */
   public GraphicsRenderer getParentRenderer();

   /**
    * The downstream renderer, nearer the device, as set with render.
    */
   public GraphicsRenderer getChildRenderer();

   /** Makes r the upstream renderer of this one. */
   public void setParentRenderer(GraphicsRenderer r);

   /** Makes r the downstream renderer of this one. */
   public void render(GraphicsRenderer r);

   /** The bounding box of the model drawn through this chain. */
   public BoundingBox getBoundingBox();

   /**
    * Prints the model drawn through this chain, through the listener
    * set with setRenderState.
    */
   public void print();

   //--------------------------------------------------------------------
   // Notifications

   public void rendererResized();

   public void drawableModified();

   public void reset();

   public void finishRendering();

   //--------------------------------------------------------------------
   // Drawing

   public Quantity2 getDeviceResolution();

   public BoundingBox getRendererBoundingBox();

   /** Draws text anchored at (x, y) with the Alignment codes. */
   public void drawLabel(String string, Quantity2 x, Quantity2 y, int horizontalAlign, int verticalAlign);

   /**
    * The line width for outlines drawn after the call.
    */
   public void setLineWidth(Quantity2 lineWidth);

   /** Sets the font (family, style flags, size) for later labels. */
   public void drawString(String family, int style, Quantity2 size);

   public void setBackgroundColor(ColorValue c);

   /**
    * The color last set with setBackgroundColor.
    */
   public ColorValue getBackgroundColor();

   /**
    * ColorChangeExpression.draw calls this, so the color holds for elements drawn after that
    * element.
    */
   public void setForegroundColor(ColorValue c);

   /**
    * The color last set with setForegroundColor.
    */
   public ColorValue getForegroundColor();

   /** Draws the image with its corner at (x, y) and the given width and height. */
   public void drawImage(PixelImage image, Quantity2 x, Quantity2 y, Quantity2 width, Quantity2 height);

   /** Draws a general path, filled or not. */
   public void drawText(PointList path, boolean filled);

   /** Draws the points as a polygon (closed) or a polyline, filled or not. */
   public void drawShape(CalriraPointList points, boolean closed, boolean filled);

   /** Draws an ellipse inside the box with its corner at (x, y). */
   public void drawEllipse(Quantity2 x, Quantity2 y, Quantity2 width, Quantity2 height, boolean filled);

   /** Draws a rectangle with its corner at (x, y) and the given width and height. */
   public void drawRectangle(Quantity2 x, Quantity2 y, Quantity2 width, Quantity2 height, boolean filled);

   /**
    * Draws a straight segment from (x1, y1) to (x2, y2).
    */
   public void drawLine(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2);
}
