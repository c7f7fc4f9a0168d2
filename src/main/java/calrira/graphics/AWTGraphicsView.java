package calrira.graphics;

import calrira.expr.Environment;
import calrira.interval.NumericException;
import calrira.interval.SmallInteger;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * AWTGraphicsView is an AbstractGraphicsView that renders to AWT graphics.
 */

abstract public class AWTGraphicsView extends AbstractGraphicsView
{
   ///////////////////////////////////////////////////////////////////////////
   //
   // CONSTRUCTORS
   //
   ///////////////////////////////////////////////////////////////////////////


   /**
    * Creates a new, blank AWTGraphicsView.
    */
   public AWTGraphicsView()
   {
      // The fields start null: a null color makes getForegroundColor read from the graphics
      // context, and a null listener means background changes notify nobody.
      super();
      color = null;
      backgroundColor = null;
      backgroundListener = null;
      font = null;
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // MEMBER VARIABLES
   //
   ///////////////////////////////////////////////////////////////////////////

   /**
    * The graphics context onto which we will draw.
    */
   protected Graphics graphics = null;

   /** The delegate that does the actual rendering. */
   private Renderer delegate = null;

   /** The current color of this GraphicsView. */
   private ColorValue color;

   /** The background color of this GraphicsView. */
   protected ColorValue backgroundColor;

   /** 
    * The listener notified when the background color is changed.
    * This is null by default.
    */
   private BackgroundListener backgroundListener;

   /**
    * Stays null until setFont succeeds while a bounding box is available.
    */
   private Font font;


   ///////////////////////////////////////////////////////////////////////////
   //
   // METHODS
   //
   ///////////////////////////////////////////////////////////////////////////

   /**
    * Draws a line between the viewport points (x1, y1) and (x2, y2).
    */
   public void drawLine(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2)
   {
      // All drawing goes through the delegate that setGraphics installs; before the first
      // setGraphics call, each draw only prints a message.
      if (delegate == null)
         System.err.println("AWTGraphicsView.drawLine:  no delegate!");
      else
         delegate.drawLine(x1, y1, x2, y2);
   }

   public void setBackgroundListener(BackgroundListener l)
   {
      backgroundListener = l;
   }

   /**
    * Draws a rectangle at the given position with the given size.
    *
    * @param fill true if the rectangle should be filled.
    */
   public void drawRectangle(Quantity2 x1, Quantity2 y1, Quantity2 x2,
                             Quantity2 y2, boolean fill)
   {
      if (delegate == null)
         System.err.println("AWTGraphicsView.drawRectangle:  no delegate!");
      else
         delegate.drawRectangle(x1, y1, x2, y2, fill);
   }


   /**
    * Draws an ellipse in the given bounding box.
    *
    * @param fill true if the new ellipse should be filled.
    */
   public void drawEllipse(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2,
                           boolean fill)
   {
      if (delegate == null)
         System.err.println("AWTGraphicsView.drawEllipse:  no delegate!");
      else
         delegate.drawEllipse(x1, y1, x2, y2, fill);
   }


   /**
    * Draws the abstract shape in the viewport.
    *
    * @param shape a shape object containing points.
    * @param closed true if the new shape should be closed.
    * @param fill true if the new shape should be filled.
    */
   public void drawShape(CalriraPointList shape, boolean closed, boolean fill)
   {
      if (delegate == null)
         System.err.println("AWTGraphicsView.drawEllipse:  no delegate!");
      else
         delegate.drawPoly(shape, closed, fill);
   }

   /**
    * Draws the PointList path in the viewport.
    *
    * @param path a path object containing segments.
    * @param fill true if the new path should be filled.
    */
   public void drawText(PointList path, boolean fill)
   {
      if (delegate == null)
         System.err.println("AWTGraphicsView.drawGeneralPath:  no delegate!");
      else
         delegate.drawGeneralPath(path, fill);
   }


   /**
    * Draws the given graphical image in the viewport at the
    * given position.
    */
   public void drawImage(PixelImage image, Quantity2 x1, Quantity2 y1, 
                         Quantity2 x2, Quantity2 y2)
   {
      if (delegate == null)
         System.err.println("AWTGraphicsView.drawImage:  no delegate!");
      else
         delegate.drawImage(image, x1, y1, x2, y2);
   }

   public ColorValue getForegroundColor()
   {
      // A null color means none was set here, so report the context's current color, or black when
      // there is no context yet.
      if (color == null)
      {
         if (graphics==null)
            return ArgbColor.BLACK;

         // getRGB packs alpha into the high byte, so translucency carries over.
         return new ArgbColor(graphics.getColor().getRGB());
      }
      else
         return color;
   }

    /**
     * Set the drawing color.
     *
     * @param color a color expression.
     */
   public void setForegroundColor(calrira.graphics.ColorValue color)
   {
      // The true flag keeps the alpha byte from getArgb instead of forcing the color opaque. A
      // graphics context must already be set.
      this.color = color;
      graphics.setColor(new java.awt.Color(color.getArgb(), true));
   }

   public calrira.graphics.ColorValue getBackgroundColor()
   {
      return backgroundColor;
   }

   /**
    * Set the background color.  This will notify a BackgroundListener,
    * if one exists.
    *
    * @param color a color expression.
    */
   public void setBackgroundColor(calrira.graphics.ColorValue color)
   {
      // Store first, so the listener and getBackgroundColor agree on the new value.
      this.backgroundColor = color;
     if (backgroundListener != null)
        backgroundListener.setBackgroundColor2(color);
   }

    /**
     * Set the font used for drawing text.
     *
     * @param name The font name.
     * @param style The font style.
     * @param size The font size.
     */
   public void drawString(String name, int style, Quantity2 size)
   {
      // Handle size as a fraction of the viewport.
      BoundingBox referenceBoundingBox = getRendererBoundingBox();
      // The size is resolved against the viewport's vertical range, so with no bounding box this
      // call changes nothing and the previous font stays.
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         
         Quantity2 deviceRes = getDeviceResolution();
         
         try
         {
            font = FontFactory.createFont(name, style, 
                                          ValueSelector.selectInt(size, vppy, deviceRes));
            // With no context yet, the font is only remembered in the field.
            if (graphics != null)
               graphics.setFont(font);
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("AWTGraphicsView.setFont:  NumericException:\n  " + e);
         }
      }
   }

   /**
    * Set the line width to be used for drawing.
    *
    * @param width the new line-width.
    */
   public void setLineWidth(Quantity2 width)
   {
      delegate.setStroke(width);
   }

   public void drawLabel(String text, Quantity2 x, Quantity2 y, int xJust, int yJust)
   {
      delegate.drawText(text, x, y, xJust, yJust);
   }


   /**
    * The color is reset to black on every call, but the delegate is rebuilt only when a different
    * context arrives.
    */
   public void setGraphics(Graphics g)
   {      
      // Start with black as the drawing color.
      g.setColor(java.awt.Color.black);

      if (graphics != g)
      {
         // This is a new graphics context.
         graphics = g;
   
         // The Graphics2D delegate is found by name through reflection, so this class never refers
         // to it directly. A missing class, a security exception or a failed constructor lookup
         // all fall through to GraphicsRenderingDelegate.
         if (GraphicsUtils.isGraphics2D(g))
         {
            try
            {
               Class graphics2dClass;
               
                  // NOTE:  This code may fail with a security exception, so
                  // it is guarded.
                  graphics2dClass = getClass().getClass().forName("calrira.graphics.Graphics2DRenderingDelegate");

               if (graphics2dClass != null)
               {
                  // The constructor sought takes (AWTGraphicsView, Graphics); both Class objects
                  // are cached in the statics after the first lookup.
                  java.lang.reflect.Constructor ctor = graphics2dClass.getConstructor(
                              graphicsViewClass==null ? (graphicsViewClass = loadClass("calrira.graphics.AWTGraphicsView")) : graphicsViewClass, 
                              graphicsClass==null     ? (graphicsClass = loadClass("java.awt.Graphics"))  : graphicsClass);
                  delegate = (Renderer) ctor.newInstance(this, g);
                  // Skips the fallback below once the Graphics2D delegate exists.
                  return;
               }
            }
            catch (Exception e)
            {
               System.err.println("Couldn't find calrira.graphics.Graphics2DRenderingDelegate:\n  " + e);
            }
         }
         
         // Oops -- We couldn't get a Graphics2D.  Fall back.
         delegate = new GraphicsRenderingDelegate(this, g);
      }
   }
   
   /**
    * The upstream view finishes before the parent is notified.
    */
   public void finishRendering()
   {
      if (upstream!=null)
         upstream.finishRendering();

      notifyParent();
   }
   
   public void reset()
   {
      if (upstream != null)
         upstream.reset();
      
      notifyListener();
   }
   
   /*
    * Returns the bounding box used to map viewport values to device
    * coordinates, or null if there is none.
    */
   abstract public BoundingBox getRendererBoundingBox();

   /**
    * Screen dots per inch divided by the inch unit gives a resolution per length; 96 gives 96 per
    * inch. Returns null when the environment has no inch unit, there is no toolkit, or the
    * division fails.
    */
   public static Quantity2 getDefaultResolution(Environment env)
   {
      Quantity2 out = null;
      Quantity2 inch = GraphicsUtils.getInch(env);
      if (inch!=null)
      {
         Toolkit toolkit = Toolkit.getDefaultToolkit();
         if (toolkit==null)
        {
            env.outputln("Could not get default toolkit!");
        }
         else
        {
            try
            {
               out = UnitMath2.divideIntoUnit(SmallInteger.valueOf(toolkit.getScreenResolution()),
                     inch);
            }
            catch (calrira.interval.NumericException e)
            {
               env.outputln("AWTComponentGraphicsView:  weird NumericException\n   " + e);
            }
        }
      }
      
      return out;
   }


   // Loads a class by name for the cached class references below.
   static Class loadClass(String className)
   {
      try
      {
	 return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
	 // This is an Error rather than an Exception, so it passes through the catch in setGraphics
	 // instead of selecting the fallback delegate.
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Cached classes for looking up the Graphics2D delegate's constructor.
   static Class graphicsViewClass = null;
   /**
    * Null until the first Graphics2D context arrives; concurrent first calls at worst repeat the
    * lookup, which yields the same Class.
    */
   static Class graphicsClass = null;
   
}
