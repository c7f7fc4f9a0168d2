/*
 * A constant graphics expression for one straight segment that is also its own Drawable. The end
 * points are fixed at construction, and the bounding box is computed once there. draw hands the
 * four coordinates to the renderer's drawLine. The same coordinates are exposed as four child
 * expressions, which isEquivalent compares pairwise when matching.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.GraphicsExpression;
import calrira.expr.UnitExpression;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;

/**
 * A straight line from (x1, y1) to (x2, y2).  The stroke width is passed in so that the
 * bounding box can include it.
 */
public class LineExpression implements Drawable, GraphicsExpression
{
    public static final String TYPE_NAME="LineExpression";

    /**
     * End-point coordinates; the stroke width is not kept and only shapes the box.
     */
    private Quantity2 x1, y1, x2, y2;

    private BoundingBox boundingBox;

    public LineExpression(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2,
                          Quantity2 strokeWidth)
        throws ConformanceException, NumericException, IntervalOverlapException {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;

        // The box of the two end points, pushed out by half the stroke width.
        boundingBox = new BoundingBox(x1, y1, x2, y2, strokeWidth, false);
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public Drawable getGraphics() {
        return this;
    }

    public void draw(GraphicsRenderer g) {
        g.drawLine(x1, y1, x2, y2);
    }

    public int getArgCount() {
        return 4;
    }

    /**
     * Indexes 0 to 3 map to x1, y1, x2, y2 in that order. Each call wraps the coordinate in a new
     * UnitExpression, and any other index throws.
     */
    public Expression getArg(int a) throws ExpressionFailure {
        switch (a) {
        case 0: return UnitExpression.of(x1);
        case 1: return UnitExpression.of(y1);
        case 2: return UnitExpression.of(x2);
        case 3: return UnitExpression.of(y2);
        default:
            throw new ExpressionFailure("Invalid child " + a + " requested for LineExpression.", this);
        }
    }

    public boolean isConstant() {
        return true;
    }

    /** This is too easy.  It ignores the env and just returns itself. */
    public Expression evaluate(Environment env) {
        return this;
    }

    public boolean isEquivalent(Expression other, MatchContext context, Environment env, boolean matchAllMatchables) {
        if (other == this)
            return true;

        // Expressions that report a different type name are rejected before their children are
        // asked for, so other.getArg is only reached for something that reports itself as a
        // LineExpression.
        if (other.getTypeName() != this.getTypeName())
            return false;

        try {
            // The four end-point coordinates must all match.
            for (int i = 0; i <= 3; i++)
                if (!getArg(i).isEquivalent(other.getArg(i), context, env, matchAllMatchables))
                    return false;

        } catch (ExpressionFailure f) {
            // A failed child lookup counts as not equivalent instead of propagating.
            return false;
        }

        return true;
    }

    public String getTypeName() {
        return TYPE_NAME;
    }
}
