/*
 * Prints the accumulated graphics onto a single page through the Printable interface. print stores
 * the page's Graphics and PageFormat, marks the bounding box stale and calls finishRendering.
 * updateBoundingBox, when called, rebuilds the box from the page's imageable area. A background
 * colour change fills the whole current page whenever a Graphics is set.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Scalar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * A Printable class that prints the graphics onto a single page.
 */
public class PrintingGraphicsView extends PrintableGraphicsView
        implements Printable, BackgroundListener {
    /**
     * Creates the view and registers it as its own background listener.
     */
    public PrintingGraphicsView(Environment p) {
        super(p);
        // Registers this object itself as the listener, so background changes arrive at
        // setBackgroundColor2 below.
        setBackgroundListener((BackgroundListener) this);
    }

    public void setBackgroundColor2(ColorValue c) {
        // When we change the background color, let's change the
        // colors of the current page, if possible.

        if (graphics != null) {
            // The previous colour is saved and put back afterwards, so later drawing does not pick
            // up the background colour.
            Color old = graphics.getColor();
            Color noo = new Color(c.getArgb(), true);

            graphics.setColor(noo);
            // Fills from the page origin across the full paper width and height, not just the
            // imageable area.
            graphics.fillRect(0, 0, (int) pageFormat.getWidth(),
                    (int) pageFormat.getHeight());
            graphics.setColor(old);
        }
    }

    /**
     * This is the Printable interface, and draws the requested page.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // Only page 0 exists; returning NO_SUCH_PAGE for any higher index tells the printing
        // system the document has ended.
        if (pageIndex > 0)
            return Printable.NO_SUCH_PAGE;

        setGraphics(g);
        pageFormat = pf;
        // The box is marked stale because each call may arrive with a different PageFormat.
        boundingBoxDirty = true;
        finishRendering();

        return Printable.PAGE_EXISTS;
    }

    @Override
    protected synchronized void updateBoundingBox() {
        // Skips the work while the cached box is still valid.
        if (!boundingBoxDirty)
            return;

        if (pageFormat == null) {
            System.out.println(
                    "SimplePrintingGraphicsView.recalculateBoundingBox:" +
                            " no PageFormat object.");
            // Returns without clearing the dirty flag, so the next call tries again once a
            // PageFormat has been set.
            return;
        } else {
            try {
                // Right and bottom are origin plus size: an imageable area at x 72 with width 468
                // gives left 72 and right 540.
                boundingBox = new BoundingBox(
                        Scalar.ofDouble(pageFormat.getImageableX()),
                        Scalar.ofDouble(pageFormat.getImageableY()),
                        Scalar.ofDouble(pageFormat.getImageableWidth() + pageFormat.getImageableX()),
                        Scalar.ofDouble(pageFormat.getImageableHeight() + pageFormat.getImageableY()));
            } catch (ConformanceException |NumericException |IntervalOverlapException e) {
                // On a units failure the box is left null, yet it is still marked clean below.
                boundingBox = null;
            }
        }

        boundingBoxDirty = false;
    }
}
