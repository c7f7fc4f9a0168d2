/*
 * Collects polygon or polyline vertices and keeps their bounding box up to date lazily: addSegment
 * and setStroke only mark the box dirty, and getBounds recalculates on demand. The recalculation
 * is incremental, folding only the vertices added since the last pass into the existing box. It
 * then derives a stroke-widened box for open shapes. Coordinates are compared with UnitMath2, so
 * values whose units do not conform make the calculation fail.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

import java.util.Vector;

/**
 * A list of the vertices of a polygon or polyline, along with bounding box information. All data
 * is stored in the units it's passed in.
 *
 * The stroke width only affects the bounding box: it is widened by half the stroke on every side
 * for a list which is not closed and has a stroke.
 */
public class CalriraPointList {
    /** The vertices, in order. */
    private Vector<PathPoint> points = new Vector<PathPoint>();

    /** The bounding box of the vertices. */
    private BoundingBox bounds;

    /** The bounding box widened by the stroke. */
    private BoundingBox strokedBounds;

    /** Do the bounding boxes need to be recalculated? */
    private boolean boundsDirty;

    /** True if the shape is closed; a closed shape's box is never widened by the stroke. */
    private boolean closed;

    /** The stroke width, or null if none was set. */
    private Quantity2 stroke = null;

    /** The number of vertices already counted in bounds. */
    private int computedCount;

    /**
     * Constructs an empty point list which is not closed and has no stroke.
     */
    public CalriraPointList() {
        closed = false;
        bounds = null;
        strokedBounds = null;
        boundsDirty = false;
        // An empty list has no box, so getBounds returns null until a vertex is added.
        computedCount = 0;
    }

    /**
     * Adds the vertex (x, y) and marks the bounds for recalculation.
     */
    public void addSegment(Quantity2 x, Quantity2 y)
            throws ConformanceException, NumericException, IntervalOverlapException {
        boundsDirty = true;
        points.addElement(new PathPoint(x, y));
    }

    /** Returns the number of vertices. */
    public int getSegmentCount() {
        return points.size();
    }

    /** Returns the vertex at the specified index. */
    public PathPoint getSegment(int index) {
        return points.elementAt(index);
    }

    /**
     * Sets the stroke width and whether the shape is closed. This marks the bounding box for
     * recalculation.
     */
    public void setStroke(Quantity2 width, boolean closed) {
        stroke = width;
        this.closed = closed;
        boundsDirty = true;
    }

    /**
     * Returns the bounding box widened by the stroke, if one is in effect, or the box of the
     * vertices if not. Returns null for an empty list or if an error occurred.
     */
    public BoundingBox getBounds() {
        // Recalculation happens only here, so adding many vertices costs one pass at the next
        // query.
        if (boundsDirty) recalculateBounds();

        if (strokedBounds != null) {
            return strokedBounds;
        } else {
            return bounds;
        }
    }

    /**
     * Extends the bounding box with the vertices added since the last calculation and, if a
     * stroke is in effect and the shape is not closed, calculates the widened box.
     */
    private synchronized void recalculateBounds() {
        // The flag is tested again inside the synchronized method, so a caller that waited on
        // another does not repeat work already done.
        if (!boundsDirty) return;

        final int origCount = points.size();
        // With no vertices the flag stays set and bounds stays null.
        if (origCount == 0) return;

        try {
            Quantity2 left;
            Quantity2 right;
            Quantity2 top;
            Quantity2 bottom;

            // A nonzero computedCount means bounds already covers the first computedCount
            // vertices, so only newer ones are scanned. After setStroke alone, the loop is skipped
            // and only the boxes are rebuilt.
            if (computedCount != 0) {
                // Start with the existing bounding box.
                left = bounds.getLeft();
                right = bounds.getRight();
                top = bounds.getTop();
                bottom = bounds.getBottom();
            } else {
                // Start off with the first vertex.
                PathPoint p = points.elementAt(0);
                left = right = p.getX();
                top = bottom = p.getY();
            }

            // top keeps the smallest y and bottom the largest. Example: vertices (0,0), (4,-2) and
            // (1,3) give left 0, right 4, top -2, bottom 3.
            for (int i = computedCount; i < origCount; i++) {
                PathPoint p = points.elementAt(i);
                Quantity2 x = p.getX();
                Quantity2 y = p.getY();
                if (UnitMath2.compare(x, left) < 0) {
                    left = x;
                } else if (UnitMath2.compare(x, right) > 0) {
                    right = x;
                }

                if (UnitMath2.compare(y, top) < 0) {
                    top = y;
                } else if (UnitMath2.compare(y, bottom) > 0) {
                    bottom = y;
                }
            }

            computedCount = origCount;
            bounds = new BoundingBox(left, top, right, bottom);

            // Only an open shape with a stroke gets the widened box; otherwise any earlier widened
            // box is cleared, so getBounds falls back to bounds.
            if (!closed && stroke != null) {
                strokedBounds = new BoundingBox(left, top, right, bottom, stroke, closed);
            } else {
                strokedBounds = null;
            }
        } catch (ConformanceException ce) {
            // A failure is only logged, and whatever was assigned before it stays. The flag below
            // is still cleared, so nothing is retried until another vertex or setStroke marks the
            // list dirty again.
            System.err.println("CalriraPointList: Error in calculating bounding box:\n " + ce);
        } catch (NumericException ee) {
            System.err.println("CalriraPointList: Error in calculating bounding box:\n " + ee);
        } catch (IntervalOverlapException ie) {
            System.err.println("CalriraPointList: Error in calculating bounding box:\n " + ie);
        }

        boundsDirty = false;
    }
}
