/*
 * A named array of path points that acts as one path segment. The name doubles as the segment
 * type, and the array is stored exactly as it was passed in.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;

public class PathShape implements PathSegment {
   private String name;
   private PathPoint[] segments;

   public PathShape(String name, PathPoint[] segments) {
      this.name = name;
      this.segments = segments;
   }

   public String getType() {
      return name;
   }

   public int getPointCount() {
      // A null array counts as zero points.
      if (segments == null)
         return 0;

      return segments.length;
   }

   public PathPoint getPoint(int n) {
      // There is no bounds check, so an out-of-range n throws.
      return segments[n];
   }

   public PathPoint getEndPoint() {
      // An ellipse reports no end point. Other shapes return their last point, or null when empty.
      // A null name throws here.
      if (name.equals("ellipse"))
         return null;

      int count = getPointCount();
      if (count == 0)
         return null;

      return getPoint(count-1);
   }

   public Object getExtraData() {
      return null;
   }

   /**
    * Never a curve, and the bounding box below is always null.
    */
   public boolean isCurve() {
      return false;
   }

   public BoundingBox getBoundingBox() throws ConformanceException, NumericException, IntervalOverlapException {
      return null;
   }
}
