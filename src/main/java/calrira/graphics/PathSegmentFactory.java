/*
 * Builds the segments that make up a drawing path. Most builders wrap a type tag and an ordered
 * point array in a PathShape, and the tag tells a renderer how many points to read and what each
 * means. Only create with extra data, and ellipticalArc, return an EllipticalArcPathSegment. The
 * rectangle builders reduce their inputs to two ordered corner points. Every method is static, and
 * the only shared state is the single close segment.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

public class PathSegmentFactory {

    /**
     * Created once with a null point array and handed out by getCloseSegment, so every closed path
     * ends with this same object, which carries no points.
     */
    private static final PathShape closeSegment = new PathShape( "close", null );

    public PathSegmentFactory() {
    }

    /**
     * Picks the segment class by extraData. With none, any type string becomes a plain PathShape.
     * With data, only "ellipticalArc" is built, and any other type prints a warning and returns
     * null, which callers have to check.
     */
    public static PathSegment create(String type, PathPoint[] points, Object extraData) {
        if (extraData == null)
            return new PathShape(type, points);
        else if (type.equals("ellipticalArc"))
            return new EllipticalArcPathSegment(points, extraData);
        else {
            System.err.println("PathSegmentFactory.create: Unhandled type " + type);
            return null;
        }
    }

    public static PathSegment lineTo(PathPoint endPoint) {
        // Point arrays keep the end point last, so a line or move has it at index 0.
        return new PathShape("line", new PathPoint[] {endPoint});
    }

    public static PathSegment moveTo(PathPoint endPoint) {
        return new PathShape("moveTo", new PathPoint[] {endPoint});
    }

    public static PathSegment quadraticTo(PathPoint controlPoint, PathPoint endPoint) {
        // Order matters here: index 0 is the control point and index 1 the end point.
        return new PathShape("quadratic", new PathPoint[] {controlPoint, endPoint});
    }

    public static PathSegment cubicTo(PathPoint controlPoint1, PathPoint controlPoint2, PathPoint endPoint) {
        return new PathShape( "cubic", new PathPoint[]{ controlPoint1,
                                                        controlPoint2,
                                                        endPoint } );
    }

    private static PathSegment ellipse( PathPoint startPoint,
                                       PathPoint oppositePoint ) {
        return new PathShape("ellipse", new PathPoint[] {startPoint, oppositePoint});
    }

    public static PathSegment rectangle( Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2 )
    throws ConformanceException, NumericException, IntervalOverlapException
    {
        // First ensure x1 < x2 and y1 < y2
        if (UnitMath2.compare(x1, x2) > 0) {
            // Swaps the corners so the first one holds the smaller value, e.g. x1 = 5, x2 = 2
            // becomes x1 = 2, x2 = 5. Equal values are left in place.
            Quantity2 temp = x1;
            x1 = x2;
            x2 = temp;
        }
        if (UnitMath2.compare(y1, y2) > 0) {
            Quantity2 temp = y1;
            y1 = y2;
            y2 = temp;
        }

        return ellipse( new PathPoint( x1, y1 ),
                        new PathPoint( x2, y2 ) );
    }

    public static PathSegment rectangleFromSize( Quantity2 x, Quantity2 y, Quantity2 w, Quantity2 h )
    throws ConformanceException, NumericException, IntervalOverlapException
    {
        // The opposite corner is origin plus size, e.g. x = 1, w = 3 gives x2 = 4. A negative size
        // puts it before the origin, and rectangle's swap then reorders the corners.
        return rectangle( x, y, UnitMath2.add( x, w ), UnitMath2.add( y, h ) );
    }

    public static PathSegment rectangleCentered( Quantity2 x, Quantity2 y, Quantity2 w, Quantity2 h )
    throws ConformanceException, NumericException, IntervalOverlapException
    {
        // Half sizes are spread equally on both sides of the center, e.g. x = 10, w = 4 gives
        // corners at 8 and 12.
        Quantity2 w1 = UnitMath2.halve( w );
        Quantity2 h1 = UnitMath2.halve( h );
        return rectangle( UnitMath2.subtract(x , w1 ),
                UnitMath2.subtract( y, h1 ),
                UnitMath2.add( x, w1 ),
                UnitMath2.add( y, h1 ) );
    }


    public static PathSegment ellipticalArc( PathPoint lastPoint,
                                            Quantity2 radiusX,
                                            Quantity2 radiusY,
                                            Quantity2 centerX,
                                            Quantity2 centerY,
                                            Quantity2 rotation,
                                            Environment env )
        throws ExpressionException
    {
        // All arc geometry is computed in EllipticalArcPathSegment.create, which is the only
        // source of the ExpressionException declared here.
        return EllipticalArcPathSegment.create( lastPoint, radiusX, radiusY,
                                               centerX, centerY, rotation,
                                               env );
    }

    /**
     * Implement the SVG-style arc path segment.
     */
    public static PathSegment arcTo( PathPoint startPoint,
                                    Quantity2 endX,
                                    Quantity2 endY,
                                    Quantity2 rotation,
                                    Environment env )
        throws ConformanceException, NumericException, IntervalOverlapException,
               ExpressionException
    {
        Quantity2 startX = startPoint.getX();
        Quantity2 startY = startPoint.getY();
        Quantity2 r = UnitMath2.cube(
            UnitMath2.add( UnitMath2.square( UnitMath2.subtract( endX, startX ) ),
                           UnitMath2.square( UnitMath2.subtract( endY, startY ) ) ) );

        return ellipticalArc( startPoint,
                              endX, endY,
                              r, r, rotation, env );
    }

    /**
     * Returns the same shared object on each call instead of building a new one.
     */
    public static PathSegment getCloseSegment() {
        return closeSegment;
    }
}
