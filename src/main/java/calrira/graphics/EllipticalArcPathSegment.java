package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.expr.ArgumentException;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.function.Atan2Function;
import calrira.interval.DecimalNumber;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RealInterval;
import calrira.interval.RealValue;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 *  This is a segment of a path.  A path is an abstract outline traced by
 *  a pen moving in various ways.  This segment is an elliptical arc.
 */
public class EllipticalArcPathSegment extends PathShape
{
   private static final String RADIAN_UNIT = "radian";

   private EllipseRadii arcParams;

   private BoundingBox boundingBox = null;


   /**
    * extraData must be an EllipseRadii, or the cast fails.
    */
   public EllipticalArcPathSegment(PathPoint[] p, Object extraData)
   {
      super(PathSegment.ellipticalArcOp, p);

      arcParams = (EllipseRadii) extraData;
   }



   /**
    *  Creates an elliptical arc segment from the starting point (start)
    *  around the given center with the given radii, sweeping through the
    *  given angle.  The angle must have dimensions of an angle.
    */
   public static EllipticalArcPathSegment create(PathPoint start,
                                   Quantity2 centerX, Quantity2 centerY,
                                   Quantity2 radX, Quantity2 radY,
                                   Quantity2 angle, Environment env)
       throws ExpressionException
   {
      try {
         Quantity2 startX = start.getX();
         Quantity2 startY = start.getY();

         // deltaY is centerY minus startY, which flips y. Angles then run counterclockwise on a
         // y-down screen, and the end point below uses the same flip.
         Quantity2 deltaX = UnitMath2.subtract(startX, centerX);
         Quantity2 deltaY = UnitMath2.subtract(centerY, startY);

         // Corners of the bounding box of the full ellipse.
         Quantity2 bigLeft = UnitMath2.subtract(centerX, radX);
         Quantity2 bigRight = UnitMath2.add(centerX, radX);
         Quantity2 bigBottom = UnitMath2.subtract(centerY, radY);
         Quantity2 bigTop = UnitMath2.add(centerY, radY);

         Quantity2 radian = GraphicsUtils.getRadian(env);

         // For example, a start at (centerX + radX, centerY) gives a start angle of 0.
         Quantity2 startAngle = Atan2Function.atan2(deltaY, deltaX, radian, env);
         double startAngleRad = UnitMath2.toDouble(startAngle);

         // If either angle is not in radians-compatible dimensions, control falls through to the
         // "does not have dimensions of an angle" error.
         if (UnitMath2.haveSameDimensions(startAngle, radian) &&
             UnitMath2.haveSameDimensions(angle, radian))
         {
            // Compute the end position of the arc.
            RealValue endAngleRad = UnitMath2.divide(UnitMath2.add(startAngle, angle), radian).getNumber();
            // With a start angle of 0 and a sweep of pi/2 radians, the end is (centerX, centerY -
            // radY).
            Quantity2 endX = UnitMath2.add(UnitMath2.multiplyByUnit(NumericMath.cos(endAngleRad), radX), centerX);
            Quantity2 endY = UnitMath2.subtract(centerY, UnitMath2.multiplyByUnit(NumericMath.sin(endAngleRad), radY));

            double angleRad = UnitMath2.toDouble(UnitMath2.divide(angle, radian));

            // Point order is fixed: center, start, lower-left and upper-right corners of the full
            // ellipse, then end. computeBoundingBox reads indices 0, 2 and 3.
            PathPoint p1 = new PathPoint(centerX, centerY);
            PathPoint p2 = start;
            PathPoint p3 = new PathPoint(bigLeft, bigBottom);
            PathPoint p4 = new PathPoint(bigRight, bigTop);
            PathPoint p5 = new PathPoint(endX, endY);

            return new EllipticalArcPathSegment(
               new PathPoint[] {p1, p2, p3, p4, p5},
               new EllipseRadii(startAngleRad, angleRad) );
         }
      }

      catch (ConformanceException e)
      {
         throw new ArgumentException("EllipticalArcPathSegment:  " +
            "Conformance exception in construction.\n  " + e, null);
      }
      catch (NumericException e)
      {
         throw new ArgumentException("EllipticalArcPathSegment:  " +
            "Numeric exception in construction.\n  " + e, null);
      }

      throw new ArgumentException("EllipticalArcPathSegment:  " +
          "Angle does not have dimensions of an angle.", null);
   }


   @Override
   public boolean isCurve()
   {
      return true;
   }

   @Override
   public BoundingBox getBoundingBox()
            throws ConformanceException, NumericException,
               calrira.interval.IntervalOverlapException
   {
      if (boundingBox == null)
         computeBoundingBox();

      return boundingBox;
   }


   /**
    * Runs once; the recheck under the lock keeps concurrent callers from computing it twice.
    */
   private synchronized void computeBoundingBox()
      throws ConformanceException, NumericException,
               calrira.interval.IntervalOverlapException
   {
      // Some thread-safing...
      if (boundingBox != null)
         return;

      PathPoint centerPoint = getPoint(0);
      PathPoint leftBottom = getPoint(2);
      PathPoint rightTop = getPoint(3);

      Quantity2 centerX = centerPoint.getX();
      Quantity2 centerY = centerPoint.getY();
      Quantity2 leftX = leftBottom.getX();
      Quantity2 bottomY = leftBottom.getY();
      Quantity2 rightX = rightTop.getX();
      Quantity2 topY = rightTop.getY();

      Quantity2 fullWidth = UnitMath2.subtract(rightX, leftX);
      Quantity2 fullHeight = UnitMath2.subtract(topY, bottomY);
      // The radii are recovered from the stored full-ellipse corners: half the width and half the
      // height.
      Quantity2 radX = UnitMath2.halve(fullWidth);
      Quantity2 radY = UnitMath2.halve(fullHeight);

      // The start angle plus the sweep is the end angle. The
      // interval spans from start to end.
      double maxAngle = arcParams.startAngle + arcParams.sweepAngle;
      RealValue halfMaxAngle =
         RealInterval.create(new DecimalNumber(arcParams.startAngle), new DecimalNumber(maxAngle));

      Quantity2 rightX2 = UnitMath2.add(UnitMath2.multiplyByUnit(NumericMath.cos(halfMaxAngle), radX), centerX);
      Quantity2 rightY2 = UnitMath2.subtract(centerY, UnitMath2.multiplyByUnit(NumericMath.sin(halfMaxAngle), radY));

      boundingBox = new BoundingBox(UnitMath2.removePrefix(rightX2),
                                    UnitMath2.removePrefix(rightY2),
                                    UnitMath2.toBase(rightX2),
                                    UnitMath2.toBase(rightY2));
   }

   public EllipseRadii getArcParams()
   {
      return arcParams;
   }


   @Override
   public Object getExtraData()
   {
      return getArcParams();
   }


   /**
    *  This is the extra data object associated with an elliptical arc
    *  path segment.  It holds the start angle and the sweep angle, in
    *  radians.
    */
   public static class EllipseRadii
   {
      /** The start angle and the sweep, in radians. */
      public double startAngle;
      public double sweepAngle;

      public EllipseRadii(double startAngle, double sweepAngle)
      {
         this.startAngle = startAngle;
         this.sweepAngle = sweepAngle;
      }
   }
}
