package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

import java.util.Vector;

/**
 * A class to hold a list of path segments, along with bounding box information. All data is
 * stored in the units it's passed to the various functions.
 *
 * The point list can be closed or not closed. This only affects the calculation of the bounding
 * box of the shape: a clipped bounding box is only calculated for a list which is not closed and
 * has a clip.
 */
public class PointList {
    /** A vector of the segments on the shape. */
    private Vector<PathSegment> points = new Vector<PathSegment>();

    /** The bounding box of the shape. */
    private BoundingBox bounds;

    /** The calculated clipped bounds of the shape. */
    private BoundingBox clippedBounds;

    /** Do the bounding boxes need to be recalculated? */
    private boolean boundsDirty;

    /**
     * True if this shape should be treated as having closed bounds (that is, never clipped). If
     * false, the object can be clipped.
     */
    private boolean closed;

    /**
     * The bounds which this shape should be clipped to. Null if no bounds are clipped directly to
     * this shape.
     */
    private Quantity2 clip = null;

    /**
     * The number of segments that have already been analyzed for contributions to the bounding
     * rectangle.
     */
    private int computedCount;

    /**
     * Constructs an empty point list which is not closed and has no clip.
     */
    public PointList() {
        closed = false;
        bounds = null;
        clippedBounds = null;
        boundsDirty = false;
        // A count of zero makes the next recalculation seed the bounds from the first segment.
        computedCount = 0;
    }

    /**
     * Add a new segment to the point list and mark the bounds for recalculation.
     */
    public void add(PathSegment p)
            throws ConformanceException, NumericException, IntervalOverlapException {
        // Only segments past computedCount are examined on the next recalculation, so adding is
        // cheap.
        boundsDirty = true;
        points.addElement(p);
    }


    /** Retrieve the number of segments in the list. */
    public int size() {
        return points.size();
    }


    /** Returns the segment at the specified index. */
    public PathSegment get(int index) {
        return (PathSegment) points.elementAt(index);
    }


    /**
     * Gets the last end point in the list. May return null if there are no current end points to
     * return.
     */
    public PathPoint getLastPoint() {
        PathPoint p = null;

        // Walks backwards past segments without an end point. It gives null for an empty list or
        // when no segment has one.
        int ii = size() - 1;

        while (ii >= 0) {
            p = ((PathSegment) points.elementAt(ii)).getEndPoint();
            if (p != null) return p;

            ii--;
        }

        return null;
    }


    /**
     * Set the clipping bounds for the point list. This marks the bounding rectangles for
     * recalculation.
     */
    public void setClip(Quantity2 clipRegion, boolean closed) {
        clip = clipRegion;
        // Changing the clip or the closed flag invalidates the clipped bounds as well.
        this.closed = closed;
        boundsDirty = true;
    }


    /**
     * This will return the clipped bounding box, if a clip is in effect, or the unclipped bounding
     * box if none is. May return null if an error occurred in computing the bounding box.
     */
    public BoundingBox getBoundingBox() {
        // Null until at least one segment has been added, and also when the first calculation
        // failed.
        if (boundsDirty) recalculateBounds();

        if (clippedBounds != null) {
            return clippedBounds;
        } else {
            return bounds;
        }
    }


    /**
     * Transforms the points composing the path by multiplying by the scale and adding the
     * offset.
     */
    public PointList transform(Quantity2 scaleX, Quantity2 scaleY, Quantity2 offsetX,
                               Quantity2 offsetY)
            throws NumericException, ConformanceException, IntervalOverlapException {
        PointList bb = new PointList();
        final int count = size();

        for (int i = 0; i < count; i++) {
            PathPoint[] ptArray = null;
            PathSegment ps = get(i);

            final int size = ps.getPointCount();

            // A segment with no points passes a null array, not an empty one, to the factory.
            if (size != 0) {
                ptArray = new PathPoint[size];
            }

            for (int j = 0; j < size; j++) {
                PathPoint p = ps.getPoint(j);

                // Each point is multiplied by the scale and then has the offset added, giving a
                // new point.
                ptArray[j] = p.adjust(scaleX, scaleY, offsetX, offsetY);
            }
            bb.add(PathSegmentFactory.create(ps.getType(), ptArray, ps.getExtraData()));
        }

        return bb;
    }


    /**
     * Extends the bounding box with the segments added since the last calculation and, if a clip
     * is in effect and the shape is not closed, calculates the clipped bounding box.
     */
    private synchronized void recalculateBounds() {
        // Checked again under the lock, since callers test boundsDirty before synchronizing.
        if (!boundsDirty) return;

        final int origCount = points.size();
        // An empty list leaves bounds as they were and the flag untouched.
        if (origCount == 0) return;

        BoundingBox arcBox = null;

        try {
            Quantity2 left = null;
            Quantity2 right = null;
            Quantity2 top = null;
            Quantity2 bottom = null;

            // First, update the boundingRectangle so that it includes all of the newly added points.
            if (computedCount != 0) {

                // Start with the existing bounding box.
                left = bounds.getLeft();
                right = bounds.getRight();
                top = bounds.getTop();
                bottom = bounds.getBottom();
            } else {

                // If no points have been computed yet, start off with the first one.
                PathSegment cur = (PathSegment) points.elementAt(0);
                if (cur.isCurve()) {
                    BoundingBox box = cur.getBoundingBox();
                    left = box.getLeft();
                    right = box.getRight();
                    top = box.getTop();
                    bottom = box.getBottom();

                    // The first segment is fully covered by its bounding box.
                    computedCount++;
                } else {
                    // Seeding with the first point keeps computedCount at zero, so the loop still
                    // visits every point of this segment.
                    PathPoint p = cur.getPoint(0);
                    left = right = p.getX();
                    top = bottom = p.getY();
                }
            }

            for (int i = computedCount; i < origCount; i++) {

                // Now, consider them all.
                PathSegment cur = (PathSegment) points.elementAt(i);
                if (!cur.isCurve()) {
                    final int size = cur.getPointCount();
                    for (int j = 0; j < size; j++) {
                        PathPoint p = cur.getPoint(j);
                        Quantity2 x = p.getX();
                        Quantity2 y = p.getY();
                        // A point past the left edge can't also be past the right one, so the
                        // checks on each axis are exclusive.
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
                } else {

                    // Here, we figure the bounding box for each curve
                    // individually, then union them all at the end.
                    BoundingBox box = cur.getBoundingBox();
                    // Curves are measured by their own boxes rather than their control points,
                    // then joined in at the end.
                    if (arcBox == null) {
                        arcBox = box;
                    } else {
                        arcBox = BoundingBox.union(arcBox, box);
                    }
                }
            }

            // Now point list has been computed for everything.
            computedCount = origCount;
            // Recorded before the curves are added, and replaced by the union when curves were
            // found.
            bounds = new BoundingBox(left, top, right, bottom);

            // If the shape has 1 or more curves, then the box needs to be re-computed
            // again to include THEM.
            if (arcBox != null) {
                bounds = BoundingBox.union(bounds, arcBox);
                left = bounds.getLeft();
                right = bounds.getRight();
                top = bounds.getTop();
                bottom = bounds.getBottom();
            }

            // If not closed and a clip is set, calculate the clipped bounds
            if (!closed && clip != null) {
                // The clipped box uses the edges that already include the curves.
                clippedBounds = new BoundingBox(left, top, right, bottom, clip, closed);
            } else {
                clippedBounds = null;
            }
        } catch (ConformanceException ce) {
            System.err.println("CalriraPointList: Error in calculating bounding box:\n " + ce);
        } catch (NumericException ee) {
            System.err.println("CalriraPointList: Error in calculating bounding box:\n " + ee);
        } catch (IntervalOverlapException ie) {
            System.err.println("CalriraPointList: Error in calculating bounding box:\n " + ie);
        }

        // Also cleared after an error. bounds keeps its earlier value and computedCount is
        // unchanged until the next add or setClip.
        boundsDirty = false;
    }
}
