/*
 * Renders a view's drawing calls onto a Graphics2D, converting each Quantity2 coordinate to device
 * units with ValueSelector from the view's renderer bounding box and device resolution. Every draw
 * method, and setStroke, first asks the view for its bounding box and does nothing when it is
 * null; X values are converted against the box's X range and Y values against its Y range. The
 * constructor runs setGraphics, which stores the context and turns on quality rendering and
 * antialiasing hints before any drawing. A NumericException during conversion is printed to
 * standard error, and that call leaves the graphics context unchanged.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

/**
 * This is a delegate class that is used for rendering to a Graphics2D.
 * The reason we use a delegate class is that a Graphics2D is not
 * guaranteed to be available on all systems. 
 *  */
public class Graphics2DRenderingDelegate implements Renderer
{
   /**
    * Set only through setGraphics, whose cast throws ClassCastException if the given Graphics is
    * not a Graphics2D.
    */
   private Graphics2D graphics2D;
   /**
    * Read on every call for its bounding box and device resolution, so changes to the view apply
    * to the next call without this delegate being told.
    */
   private AWTGraphicsView view;
   
   // Reusable shapes that are updated in place for each draw.
   private Line2D.Double line;
   private Rectangle2D.Double rectangle;
   private Ellipse2D.Double ellipse;

   public Graphics2DRenderingDelegate(AWTGraphicsView view, Graphics graphics)
   {
      this.view = view;
      
      line = new Line2D.Double();
      rectangle = new Rectangle2D.Double();
      ellipse = new Ellipse2D.Double();
      
      setGraphics(graphics);
   }
   
   public void setGraphics(Graphics graphics)
   {
      // Hints belong to the Graphics2D rather than to this delegate, so they are applied again to
      // each context passed in.
      this.graphics2D = (Graphics2D) graphics;
      
      // Set rendering hints for quality rendering and antialiasing.
      graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
   }

   public void drawLine(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2)
   {
      // A null bounding box means there is no mapping to device coordinates yet, so the line is
      // skipped without any message.
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         Quantity2 vppx = referenceBoundingBox.getXRange();
         Quantity2 deviceRes = view.getDeviceResolution();

         try
         {
            // Holding the shared line's lock from setLine through draw stops another thread using
            // this delegate from changing its coordinates between the two steps.
            synchronized (line)
            {
               // Conversions yield doubles, so no rounding to whole pixels happens before
               // Graphics2D draws the line.
               line.setLine(ValueSelector.selectDouble(x1, vppx, deviceRes),
                            ValueSelector.selectDouble(y1, vppy, deviceRes),
                            ValueSelector.selectDouble(x2, vppx, deviceRes),
                            ValueSelector.selectDouble(y2, vppy, deviceRes));
               graphics2D.draw(line);
            }
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.drawLine:  NumericException:\n  " + e);
         }
      }
   }

   public void drawRectangle(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2, boolean fill)
   {
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         Quantity2 vppx = referenceBoundingBox.getXRange();
         Quantity2 deviceRes = view.getDeviceResolution();
         try
         {
            synchronized (rectangle)
            {
               // Rectangle2D.setRect takes x, y, width and height, so x2 and y2 act as the size:
               // converted values 10, 20, 30, 5 cover x from 10 to 40 and y from 20 to 25.
               rectangle.setRect(ValueSelector.selectDouble(x1, vppx, deviceRes),
                                 ValueSelector.selectDouble(y1, vppy, deviceRes),
                                 ValueSelector.selectDouble(x2, vppx, deviceRes),
                                 ValueSelector.selectDouble(y2, vppy, deviceRes));
                      
               // Filling paints the interior with the current color; otherwise only the outline is
               // drawn with the stroke last set through setStroke.
               if (fill)
                  graphics2D.fill(rectangle);
               else
                  graphics2D.draw(rectangle);
            }
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.drawRectangle:  NumericException:\n  " + e);
         }
      }
   }

   public void drawEllipse(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2, boolean fill)
   {
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         Quantity2 vppx = referenceBoundingBox.getXRange();
         Quantity2 deviceRes = view.getDeviceResolution();

         try
         {
            synchronized (ellipse)
            {
               // setFrame also takes x, y, width and height, so the ellipse is inscribed in the
               // box at (x1, y1) that is x2 wide and y2 high.
               ellipse.setFrame(ValueSelector.selectDouble(x1, vppx, deviceRes),
                                ValueSelector.selectDouble(y1, vppy, deviceRes),
                                ValueSelector.selectDouble(x2, vppx, deviceRes),
                                ValueSelector.selectDouble(y2, vppy, deviceRes));
                        
               if (fill)
                  graphics2D.fill(ellipse);
               else
                  graphics2D.draw(ellipse);
            }
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.drawEllipse:  NumericException:\n  " + e);
         }
      }
   }

   public void drawPoly(CalriraPointList shape, boolean closed, boolean fill)
   {
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         Quantity2 vppx = referenceBoundingBox.getXRange();
         Quantity2 deviceRes = view.getDeviceResolution();

         try
         {
            int i;
            // One device point per segment; selectInt rounds each coordinate to an int because the
            // polygon methods take int arrays.
            int npoints = shape.getSegmentCount();
            int[] ypoints = new int[npoints];
            int[] xpoints = new int[npoints];
            
            for (i = 0; i < npoints; i++)
            {
               PathPoint p = shape.getSegment(i);

               xpoints[i] = ValueSelector.selectInt(p.getX(), vppx, deviceRes);
               ypoints[i] = ValueSelector.selectInt(p.getY(), vppy, deviceRes);

            }

            // Open shapes are always drawn as a polyline and fill is ignored; closed shapes are
            // filled or outlined, and drawPolygon joins the last point back to the first.
            if (closed)
               if (fill)
                  graphics2D.fillPolygon(xpoints, ypoints, npoints);
               else
                  graphics2D.drawPolygon(xpoints, ypoints, npoints);
            else
               graphics2D.drawPolyline(xpoints, ypoints, npoints);

         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.drawPoly:  NumericException:\n  " + e);
         }
      }
   }

   public void drawGeneralPath(PointList path, boolean fill)
   {
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         Quantity2 vppx = referenceBoundingBox.getXRange();
         Quantity2 deviceRes = view.getDeviceResolution();

         try
         {
            int i;
            // The path uses the even-odd rule, so when filled, areas enclosed an even number of
            // times, such as the hole inside a ring, stay empty.
            int npoints = path.size();

            // Path coordinates are mapped into device floats for the renderer.
            final GeneralPath renderingPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

            // Segments are appended in list order; GeneralPath throws IllegalPathStateException if
            // a line or curve arrives before any moveTo, and this method does not catch it.
            for (i = 0; i < npoints; i++)
            {
               PathSegment ps = path.get(i);
               
               String type = ps.getType();
               
               if (type == "line")
               {
                  // A line segment stores only its end point; it runs from the path's current
                  // point.
                  PathPoint p = ps.getPoint(0);
                  renderingPath.lineTo( ValueSelector.selectFloat(p.getX(), vppx, deviceRes),
                                        ValueSelector.selectFloat(p.getY(), vppy, deviceRes));
               }
               
               else if (type == "moveTo")
               {
                  PathPoint p = ps.getPoint(0);

                  // moveTo starts a new subpath without drawing anything.
                  renderingPath.moveTo((float) ValueSelector.selectFloat(p.getX(), vppx, deviceRes),
                               (float) ValueSelector.selectFloat(p.getY(), vppy, deviceRes));
               }
               
               else if (type == "quadratic")
               {
                  // The first point is the control point and the second the end point; cubic
                  // segments below take two control points and then the end point.
                  PathPoint p1 = ps.getPoint(0);
                  PathPoint p2 = ps.getPoint(1);

                  renderingPath.quadTo( (float) ValueSelector.selectFloat(p1.getX(), vppx, deviceRes),
                                        (float) ValueSelector.selectFloat(p1.getY(), vppy, deviceRes),
                                        (float) ValueSelector.selectFloat(p2.getX(), vppx, deviceRes),
                                        (float) ValueSelector.selectFloat(p2.getY(), vppy, deviceRes));
               }
               
               else if (type == "cubic")
               {
                  PathPoint p1 = ps.getPoint(0);
                  PathPoint p2 = ps.getPoint(1);
                  PathPoint p3 = ps.getPoint(2);

                  renderingPath.curveTo(   (float) ValueSelector.selectFloat(p1.getX(), vppx, deviceRes),
                                           (float) ValueSelector.selectFloat(p1.getY(), vppy, deviceRes),
                                           (float) ValueSelector.selectFloat(p2.getX(), vppx, deviceRes),
                                           (float) ValueSelector.selectFloat(p2.getY(), vppy, deviceRes),
                                           (float) ValueSelector.selectFloat(p3.getX(), vppx, deviceRes),
                                           (float) ValueSelector.selectFloat(p3.getY(), vppy, deviceRes));
               }

               else if (type == "ellipse")
               {
                  PathPoint p1 = ps.getPoint(0);
                  PathPoint p2 = ps.getPoint(1);
                  
                  // Width and height of the bounding box.
                  Quantity2 w = UnitMath2.subtract(p2.getX(), p1.getX());
                  // Width and height are computed in the points' own units and then converted like
                  // positions; if p2 lies left of or above p1 the converted size is negative.
                  Quantity2 h = UnitMath2.subtract(p2.getY(), p1.getY());
                  
                  // connect is false, so the ellipse becomes a separate subpath with no line
                  // joining it to the previous point.
                  renderingPath.append(
                        new Ellipse2D.Double(ValueSelector.selectDouble(p1.getX(), vppx, deviceRes),
                                            ValueSelector.selectDouble(p1.getY(), vppy, deviceRes),
                                            ValueSelector.selectDouble(w, vppx, deviceRes),
                                            ValueSelector.selectDouble(h, vppy, deviceRes)), false);                 
               }

               else if (type == "ellipticalArc")
               {
                  // This will be handled by appending an Arc2D.
                  
                  PathPoint p1c = ps.getPoint(2);  // One corner of the bounding box.
                  // Only points 2 and 3, the opposite corners of the arc's bounding box, are read
                  // here; points 0 and 1 are not used.
                  PathPoint p2c = ps.getPoint(3);  // Opposite corner of the bounding box.
                                    
                  Quantity2 x1 = p1c.getX();
                  Quantity2 y1 = p1c.getY();
                  Quantity2 p2x = p2c.getX();
                  Quantity2 p2y = p2c.getY();
                  
                  Quantity2 w = UnitMath2.subtract(p2x, x1);
                  Quantity2 h = UnitMath2.subtract(p2y, y1);
                  
                  Object extra = ps.getExtraData();
                  
                  // The segment's extra data has to be an EllipseRadii; anything else makes this
                  // cast throw ClassCastException, which this method does not catch.
                  EllipticalArcPathSegment.EllipseRadii r = (EllipticalArcPathSegment.EllipseRadii) extra;
                  
                  Rectangle2D.Double bound = new Rectangle2D.Double(
                        ValueSelector.selectDouble(x1, vppx, deviceRes),
                        ValueSelector.selectDouble(y1, vppy, deviceRes),
                        ValueSelector.selectDouble(w, vppx, deviceRes),
                        ValueSelector.selectDouble(h, vppy, deviceRes));
                                                      
                  // startAngle and sweepAngle are converted from radians to the degrees Arc2D
                  // expects, so a sweep of pi/2 becomes 90 degrees. connect true adds a straight
                  // line from the current point to the arc's start, and OPEN leaves the arc's two
                  // ends unjoined.
                  renderingPath.append(new Arc2D.Double(bound,
                           Math.toDegrees(r.startAngle), Math.toDegrees(r.sweepAngle),
                           Arc2D.OPEN), true);
               }
                              
               else if (type == "close")
                  renderingPath.closePath();
               
               else
                  System.err.println("Graphics2DRenderingDelegate:  unhandled segment type " + type);
            }
            
            // Nothing is drawn until every segment has been added, so an exception partway through
            // discards the whole path; unknown segment types are only reported and then skipped.
            if (fill)
               graphics2D.fill(renderingPath);
            else
               graphics2D.draw(renderingPath);
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.drawGeneralPath:  NumericException:\n  " + e);
         }
         catch (ConformanceException e)
         {
            // A ConformanceException is reported the same way as a NumericException, and the path
            // is likewise not drawn.
            System.err.println("Graphics2DRenderingDelegate.drawGeneralPath: ConformanceException:\n  " + e);
         }
      }
   }

   public void drawImage(PixelImage image, Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2)
   {
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         Quantity2 vppx = referenceBoundingBox.getXRange();
         Quantity2 deviceRes = view.getDeviceResolution();

         try
         {
            // The image becomes the observer only when it implements ImageObserver, as
            // CalriraBufferedImage does; otherwise null is passed and AWT reports no loading
            // progress.
            ImageObserver observer = null;

            if (image instanceof ImageObserver)
               observer = (ImageObserver) image;

            // This drawImage overload takes x, y, width and height, so the image is scaled into an
            // x2 by y2 box at (x1, y1); its boolean result for images still loading is not
            // checked.
            graphics2D.drawImage( (Image) image.getImage(),
                                  ValueSelector.selectInt(x1, vppx, deviceRes),
                                  ValueSelector.selectInt(y1, vppy, deviceRes),
                                  ValueSelector.selectInt(x2, vppx, deviceRes),
                                  ValueSelector.selectInt(y2, vppy, deviceRes),
                                  observer);
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.drawImage:  NumericException:\n  " + e);
         }
      }
   }

   public void drawText(String text, Quantity2 x, Quantity2 y, int xJust, int yJust)
   {
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 vppy = referenceBoundingBox.getYRange();
         Quantity2 vppx = referenceBoundingBox.getXRange();
         Quantity2 deviceRes = view.getDeviceResolution();
         try
         {
           // Positions stay as floats so the fractional justification offsets below are not
           // rounded away.
           float xpos = ValueSelector.selectFloat(x, vppx, deviceRes);
           float ypos = ValueSelector.selectFloat(y, vppy, deviceRes);

           // Metrics come from the font currently set on the Graphics2D, so the font must be
           // chosen before drawText for the alignment to match.
           FontMetrics fm = graphics2D.getFontMetrics();
           float width = fm.stringWidth(text);
           float ascent = fm.getAscent();
           float descent = fm.getDescent();
           
           // Align in the horizontal direction; centered by default.
           switch (xJust)
           {
              // xJust 1 keeps x as the left edge, 2 makes x the right edge, and any other value
              // centres: width 40 at x 100 starts at 80.
              case 1:
                 // Nothing to do here.
                 break;
              case 2:
                 xpos = xpos - width;
                 break;
              default:
                 xpos = xpos - width/2.0f;
                 break;              
           }
           
           // Align in the vertical direction relative to the
           // baseline of the font; centered by default.
           switch (yJust)
           {
              // Device y grows downward, so adding the ascent moves the baseline below y and puts
              // the top of the text at y.
              case 1:
                 ypos = ypos + ascent;
                 break;
              case 2:
                 // yJust 2 lifts the baseline by the descent so descenders end at y; yJust 3 puts
                 // the baseline itself at y.
                 ypos = ypos - descent;
                 break;
              case 3:
                 // Nothing to do here.
                 break;
              default:
                 // Centering: ascent 12 and descent 4 at y 50 give a baseline at 54, so the text
                 // spans 42 to 58 with its middle at y.
                 ypos = ypos + (ascent-descent)/2.0f;
                 break;              
           }
              
           graphics2D.drawString(text, xpos, ypos);
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.drawText:  NumericException:\n  " + e);
         }
      }
   }

   public void setStroke(Quantity2 width)
   {
      BoundingBox referenceBoundingBox = view.getRendererBoundingBox();
      if (referenceBoundingBox != null)
      {
         Quantity2 viewRange = referenceBoundingBox.getYRange();
         // The Y range is used unless its dimensions differ from the width's, and only then the X
         // range; a width in the same units as both axes is therefore converted like a vertical
         // distance.
         if (!UnitMath2.haveSameDimensions(viewRange, width))
            viewRange = referenceBoundingBox.getXRange();
         
         Quantity2 deviceRes = view.getDeviceResolution();
         try
         {
            // Butt caps end lines exactly at their end points and miter joins give sharp corners;
            // the stroke stays in force for all later draws until replaced.
            double d = ValueSelector.selectDouble(width, viewRange, deviceRes);
            if (graphics2D != null)
               graphics2D.setStroke(new BasicStroke((float) d, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
         }
         catch (NumericException e)
         {
            // This is not a catastrophic error.
            System.err.println("Graphics2DRenderingDelegate.setStroke:  NumericException:\n  " + e);
         }
      }
   }

}
