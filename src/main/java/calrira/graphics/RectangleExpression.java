/*
 * Shape expression that draws one rectangle from the inherited base box, filled or outlined
 * according to isFilled.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;

public class RectangleExpression extends ShapeExpression {
    public static final String TYPE_NAME="RectangleExpression";

    public RectangleExpression(Quantity2 a, Quantity2 b, Quantity2 c, Quantity2 d,
                               boolean filled, Quantity2 pw) throws ConformanceException, NumericException, IntervalOverlapException {
        super(a, b, c, d, filled, pw);
    }

    /**
     * Passes the box's left and top as the corner and its x and y ranges as width and height.
     */
    public void draw(GraphicsRenderer g) {
        g.drawRectangle(baseBox.getLeft(), baseBox.getTop(), baseBox.getXRange(), baseBox.getYRange(), isFilled());
    }

    public String getTypeName() {
        return TYPE_NAME;
    }
}
