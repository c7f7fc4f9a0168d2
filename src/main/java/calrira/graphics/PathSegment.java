package calrira.graphics;

import calrira.interval.NumericException;

/**
 *  This is a segment of a path.  A path is an abstract outline traced by
 *  a pen moving in various ways.
 */
public interface PathSegment
{
   /**
    * Names of the segment types. The elliptical arc passes ellipticalArcOp to its superclass
    * constructor as its type.
    */
   public static final String moveToOp = "moveTo";
   public static final String closeOp = "close";
   public static final String lineOp = "line";
   public static final String quadraticOp = "quadratic";
   public static final String cubicOp = "cubic";
   public static final String ellipseOp = "ellipse";
   public static final String ellipticalArcOp = "ellipticalArc";


   String getType();

   int getPointCount();

   PathPoint getPoint(int i);


   PathPoint getEndPoint();


   /**
    *  This method gets any custom extra data of this segment.
    */
   Object getExtraData();

   /**
    *  This method returns TRUE if the segment is a curve rather than a
    *  series of plain points.
    */
   boolean isCurve();

   /**
    * This may throw when the segment's coordinates do not conform to each other.
    */
   BoundingBox getBoundingBox()
            throws calrira.errors.ConformanceException, NumericException, calrira.interval.IntervalOverlapException;

}
