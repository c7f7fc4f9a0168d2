package calrira.expr;

/**
 * This just holds an expression.  It is used to track values
 * as a computation is taking place.
 */
public class ExpressionHolder implements Accumulator {

    private Expression value;

    public ExpressionHolder(Expression e) {
        value = e;
    }

    public void accept(Expression e) {
        value = e;
    }

    public Expression result() {
        return value;
    }

    /**
     * Never reports completion. The result is whatever value was accepted last.
     */
    public boolean isComplete() { return false; }
}
