/*
 * Prints one drawing split over a grid of pages. The bounding box spans hTiles by vTiles imageable
 * areas. For each page index, print clips to the imageable area and shifts the Graphics so that
 * only that page's tile lands on paper, then renders the whole drawing. The last PageFormat is
 * kept so that the box and scale are recomputed only when the imageable size changes. Background
 * changes are filled straight onto the page being printed.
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
 * A Printable class that prints the graphics across several pages: hTiles pages across and
 * vTiles pages down, each showing one tile of the whole drawing.
 */
public class TilingPrintView extends PrintableGraphicsView
        implements Printable, BackgroundListener {
    /** The number of pages across. */
    private int hTiles;

    /** The number of pages down. */
    private int vTiles;

    /**
     * Creates the view and registers it as its own background listener.  Tile counts below one
     * count as one.
     */
    public TilingPrintView(Environment env, int hTiles, int vTiles) {
        super(env);
        this.hTiles = Math.max(hTiles, 1);
        this.vTiles = Math.max(vTiles, 1);
        setBackgroundListener((BackgroundListener) this);
    }

    public void setBackgroundColor2(ColorValue c) {
        // Fill the page currently being printed with the new color.
        if (graphics != null) {
            // The previous color is restored afterwards, so drawing that follows is not tinted by
            // the fill.
            Color old = graphics.getColor();
            Color noo = new Color(c.getArgb(), true);

            graphics.setColor(noo);
            // The fill starts at the translated origin and spans the page size times the tile
            // counts, covering every tile. The int cast applies to the page size before the
            // multiplication.
            graphics.fillRect(0, 0, (int) pageFormat.getWidth() * hTiles,
                    (int) pageFormat.getHeight() * vTiles);
            graphics.setColor(old);
        }
    }

    /**
     * This is the Printable interface, and draws the requested page.  Pages run left to right,
     * then top to bottom.  The whole drawing is drawn on each page, moved so that the page's
     * tile falls on the imageable area and clipped to it.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // With hTiles = 3 and vTiles = 2 there are six pages, 0 to 5, and index 6 ends printing.
        if (pageIndex >= hTiles * vTiles)
            return Printable.NO_SUCH_PAGE;

        // For example, page 4 with hTiles = 3 lands in column 1, row 1.
        int column = pageIndex % hTiles;
        int row = pageIndex / hTiles;

        // The tile's corner in the whole drawing, which spans hTiles by vTiles imageable areas.
        double tileX = column * pf.getImageableWidth();
        double tileY = row * pf.getImageableHeight();

        // The clip is set first, in untranslated page coordinates, so output stays inside the
        // imageable area. The translate that follows shifts the drawing so the tile's corner sits
        // on that area's corner.
        g.clipRect((int) pf.getImageableX(), (int) pf.getImageableY(),
                   (int) Math.ceil(pf.getImageableWidth()), (int) Math.ceil(pf.getImageableHeight()));
        g.translate((int) Math.round(pf.getImageableX() - tileX),
                    (int) Math.round(pf.getImageableY() - tileY));

        setGraphics(g);
        if (pageFormat == null || !samePage(pageFormat, pf)) {
            // A new page size gives a new box, and the scale must be computed again.
            pageFormat = pf;
            // Marking the box dirty makes updateBoundingBox rebuild it from the new page format;
            // otherwise the old size would stay.
            boundingBoxDirty = true;
            rendererResized();
        }
        finishRendering();

        return Printable.PAGE_EXISTS;
    }

    private static boolean samePage(PageFormat a, PageFormat b) {
        return a.getImageableWidth() == b.getImageableWidth() &&
               a.getImageableHeight() == b.getImageableHeight();
    }

    /**
     * The box covers all the tiles: hTiles imageable widths across and vTiles imageable heights
     * down, with its corner at the origin of the translated page.
     */
    @Override
    protected synchronized void updateBoundingBox() {
        if (!boundingBoxDirty)
            return;

        // Without a page format, the old box is kept and the dirty flag stays set, so a later call
        // tries again.
        if (pageFormat == null) {
            System.out.println(
                    "TilingPrintView.recalculateBoundingBox:" +
                            " no PageFormat object.");
            return;
        } else {
            try {
                boundingBox = new BoundingBox(
                        Scalar.ZERO,
                        Scalar.ZERO,
                        Scalar.ofDouble(pageFormat.getImageableWidth() * hTiles),
                        Scalar.ofDouble(pageFormat.getImageableHeight() * vTiles));
            } catch (ConformanceException |NumericException |IntervalOverlapException e) {
                // A failed box construction leaves a null box, and the dirty flag is still cleared
                // below.
                boundingBox = null;
            }
        }

        boundingBoxDirty = false;
    }
}
