/*
 * Draws lines, rectangles, ellipses, polygons, images and text onto an AWT Graphics object,
 * turning each Quantity2 coordinate into a device pixel through ValueSelector.selectInt with the
 * matching axis range of the view's renderer bounding box and the view's device resolution. Each
 * method that converts coordinates reads the box afresh, and when the view has no box it draws
 * nothing. A NumericException from any conversion is reported on standard error before anything is
 * drawn, so the shape is skipped entirely. The Graphics target can be swapped with setGraphics,
 * and later calls draw on whichever was set last.
 */
package calrira.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import calrira.interval.NumericException;
import calrira.units.Quantity2;

/**
 * An instance of this class knows how to render various items with a Java Graphics
 * object, converting Quantity2 coordinates into device coordinates.
 */
public class GraphicsRenderingDelegate implements Renderer {
    private Graphics graphics;
    /**
     * Source of both the bounding box that gives the x and y ranges and the device resolution used
     * in every conversion.
     */
    private AWTGraphicsView view;

    public GraphicsRenderingDelegate(AWTGraphicsView view, Graphics g) {
        this.view = view;
        setGraphics(g);
    }

    public void setGraphics(Graphics g) {
        graphics = g;
    }

    public void drawLine(Quantity2 xa, Quantity2 ya, Quantity2 xb, Quantity2 yb) {
        BoundingBox box = view.getRendererBoundingBox();
        if (box != null) {
            Quantity2 yScale = box.getYRange();
            Quantity2 xScale = box.getXRange();
            Quantity2 resolution = view.getDeviceResolution();

            try {
                // x values are scaled with the box's x range and y values with its y range, each
                // with the same device resolution.
                int xadc = ValueSelector.selectInt(xa, xScale, resolution);
                int yadc = ValueSelector.selectInt(ya, yScale, resolution);
                int xbdc = ValueSelector.selectInt(xb, xScale, resolution);
                int ybdc = ValueSelector.selectInt(yb, yScale, resolution);
                graphics.drawLine(xadc, yadc, xbdc, ybdc);
            } catch (NumericException ne) {
                System.err.println("GraphicsRenderingDelegate.drawLine:  NumericException:\n  "
                        + ne);
            }
        }
    }

    public void drawRectangle(Quantity2 xa, Quantity2 ya, Quantity2 xb, Quantity2 yb, boolean fill) {
        BoundingBox box = view.getRendererBoundingBox();
        if (box != null) {
            Quantity2 yScale = box.getYRange();
            Quantity2 xScale = box.getXRange();
            Quantity2 resolution = view.getDeviceResolution();

            try {
                int xadc = ValueSelector.selectInt(xa, xScale, resolution);
                int yadc = ValueSelector.selectInt(ya, yScale, resolution);
                int xbdc = ValueSelector.selectInt(xb, xScale, resolution);
                int ybdc = ValueSelector.selectInt(yb, yScale, resolution);
                // AWT reads the third and fourth arguments of fillRect and drawRect as width and
                // height, so the converted xb and yb take those roles here.
                if (fill)
                    graphics.fillRect(xadc, yadc, xbdc, ybdc);
                else
                    graphics.drawRect(xadc, yadc, xbdc, ybdc);
            } catch (NumericException ne) {
                System.err.println("GraphicsRenderingDelegate.drawRectangle:  NumericException:\n  "
                        + ne);
            }
        }
    }

    public void drawEllipse(Quantity2 xa, Quantity2 ya, Quantity2 xb, Quantity2 yb, boolean fill) {
        BoundingBox box = view.getRendererBoundingBox();
        if (box != null) {
            Quantity2 yScale = box.getYRange();
            Quantity2 xScale = box.getXRange();
            Quantity2 resolution = view.getDeviceResolution();

            try {
                int xadc = ValueSelector.selectInt(xa, xScale, resolution);
                int yadc = ValueSelector.selectInt(ya, yScale, resolution);
                int xbdc = ValueSelector.selectInt(xb, xScale, resolution);
                int ybdc = ValueSelector.selectInt(yb, yScale, resolution);
                // As with rectangles, fillOval and drawOval take xb and yb as the width and height
                // of the oval's bounding rectangle.
                if (fill)
                    graphics.fillOval(xadc, yadc, xbdc, ybdc);
                else
                    graphics.drawOval(xadc, yadc, xbdc, ybdc);
            } catch (NumericException ne) {
                System.err.println("GraphicsRenderingDelegate.drawEllipse:  NumericException:\n  "
                        + ne);
            }
        }
    }

    public void drawPoly(CalriraPointList pl, boolean closed, boolean fill) {
        BoundingBox box = view.getRendererBoundingBox();
        if (box != null) {
            Quantity2 yScale = box.getYRange();
            Quantity2 xScale = box.getXRange();
            Quantity2 resolution = view.getDeviceResolution();

            try {
                // One device point per segment; if any point fails to convert, the exception
                // leaves before drawing, so the polygon is not drawn at all.
                int np = pl.getSegmentCount();
                int[] xpoints = new int[np];
                int[] ypoints = new int[np];
                for (int i = 0; i < np; i++) {
                    PathPoint pp = pl.getSegment(i);
                    xpoints[i] = ValueSelector.selectInt(pp.getX(), xScale, resolution);
                    ypoints[i] = ValueSelector.selectInt(pp.getY(), yScale, resolution);
                }

                // Filling applies only to closed shapes; an open path is always drawn as an
                // outline polyline, whatever fill says.
                if (closed) {
                    if (fill)
                        graphics.fillPolygon(xpoints, ypoints, np);
                    else
                        graphics.drawPolygon(xpoints, ypoints, np);
                } else {
                    graphics.drawPolyline(xpoints, ypoints, np);
                }
            } catch (NumericException ne) {
                System.err.println("GraphicsRenderingDelegate.drawPoly:  NumericException:\n  "
                        + ne);
            }
        }
    }

    public void drawGeneralPath(PointList l, boolean fill) {
        System.err.println("General path not implemented in this version of Java.");
    }

    public void drawImage(PixelImage image, Quantity2 xa, Quantity2 ya, Quantity2 xb, Quantity2 yb) {
        BoundingBox box = view.getRendererBoundingBox();
        if (box != null) {
            Quantity2 yScale = box.getYRange();
            Quantity2 xScale = box.getXRange();
            Quantity2 resolution = view.getDeviceResolution();

            try {
                // The image is passed as its own observer only when it implements ImageObserver;
                // otherwise null is passed and AWT sends no load-progress notifications.
                ImageObserver obs = null;
                if (image instanceof ImageObserver)
                    obs = (ImageObserver)image;

                int xadc = ValueSelector.selectInt(xa, xScale, resolution);
                int yadc = ValueSelector.selectInt(ya, yScale, resolution);
                int xbdc = ValueSelector.selectInt(xb, xScale, resolution);
                int ybdc = ValueSelector.selectInt(yb, yScale, resolution);

                // The last four coordinates act as x, y, width and height in AWT's drawImage.
                graphics.drawImage((Image)image.getImage(), xadc, yadc, xbdc, ybdc, obs);
            } catch (NumericException ne) {
                System.err.println("GraphicsRenderingDelegate.drawImage:  NumericException:\n  "
                        + ne);
            }
        }
    }

    public void setStroke(Quantity2 stroke) {
    }

    public void drawText(String text, Quantity2 x, Quantity2 y, int horizontalJustification,
            int verticalJustification) {
        BoundingBox box = view.getRendererBoundingBox();
        if (box != null) {
            Quantity2 yScale = box.getYRange();
            Quantity2 xScale = box.getXRange();
            Quantity2 resolution = view.getDeviceResolution();

            try {
                int xdc = ValueSelector.selectInt(x, xScale, resolution);
                int ydc = ValueSelector.selectInt(y, yScale, resolution);

                // Font metrics of the current Graphics font give the text width, ascent and
                // descent used to shift the anchor point before drawing at the baseline.
                FontMetrics fm = graphics.getFontMetrics();
                int width = fm.stringWidth(text);
                int ascent = fm.getAscent();
                int descent = fm.getDescent();

                // 1 leaves x as the left edge, 2 makes it the right edge, and any other value
                // centres the text; for a 50-pixel string centred at x 100 the text starts at 75.
                switch (horizontalJustification) {
                case 1:
                    break;
                case 2:
                    xdc -= width;
                    break;

                default:
                    xdc -= (width / 2);
                    break;
                }

                // 1 puts y at the top of the text by moving the baseline down by the ascent, 2
                // puts y at the bottom by lifting it by the descent, 3 keeps y as the baseline,
                // and any other value centres the text vertically.
                switch (verticalJustification) {
                case 1:
                    ydc += ascent;
                    break;

                case 2:
                    ydc -= descent;
                    break;

                case 3:
                    break;

                // With ascent 12 and descent 4 the baseline drops 4 pixels, so the glyphs span
                // from y minus 8 to y plus 8 and their middle sits at y.
                default:
                    // Recall that ascent and descent are positive values.
                    // The y coordinate increases as it goes down the screen.
                    ydc += ((ascent - descent) / 2);
                    break;
                }
                graphics.drawString(text, xdc, ydc);
            } catch (NumericException ne) {
                System.err.println("GraphicsRenderingDelegate.drawText:  NumericException:\n  "
                        + ne);
            }
        }
    }


}
