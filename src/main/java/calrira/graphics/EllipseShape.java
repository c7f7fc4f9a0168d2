/*
 * An ellipse element: ShapeExpression holds its box, fill flag and stroke width, and draw passes
 * that box to the renderer's drawEllipse.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.expr.Environment;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;

/**
 * An ellipse inscribed in the box with its corner at (x, y) and the given width and height,
 * filled or outlined.
 */
public class EllipseShape extends ShapeExpression {
    /**
     * The name getTypeName reports for this element.
     */
    public static final String TYPE_NAME="EllipseShape";

    /**
     * The box and the stroke width go to ShapeExpression, which may throw on nonconforming units
     * or invalid intervals.  An ellipse needs nothing from the environment beyond its box.
     */
    public EllipseShape(Quantity2 x, Quantity2 y, Quantity2 width, Quantity2 height,
                        boolean filled, Quantity2 strokeWidth, Environment env)
        throws ConformanceException, NumericException, IntervalOverlapException {
        super(x, y, width, height, filled, strokeWidth);
    }

    public void draw(GraphicsRenderer g) {
        // The box's left and top give the corner, and its x and y ranges serve as the width and
        // height.
        g.drawEllipse(baseBox.getLeft(), baseBox.getTop(), baseBox.getXRange(), baseBox.getYRange(), isFilled());
    }

    public String getTypeName() {
        return TYPE_NAME;
    }
}
