/*
 * Holds a variable's value behind a list of AssignableTarget constraints. The constructor and
 * accept both pass a candidate through every constraint's assign. The field is written only after
 * all of them pass, and result returns the last accepted value.
 */
package calrira.expr;

import java.util.Vector;

/**
 * This holds the value of a variable declared with constraints.  Every
 * value it accepts must meet all of the constraints; a value that does not
 * is refused with a ConstraintViolation and the old value is kept.
 */
public class ExpressionList implements Accumulator {

    /**
     * The constraints, as AssignableTargets.
     */
    private Vector constraints;

    private Expression value;

    /**
     * An undefined (or null) initial value is held without being checked,
     * so a variable may be declared before it is given a value.
     */
    public ExpressionList(Vector constraints, Expression e) throws ConstraintViolation {
        this.constraints = constraints;
        // Compared by identity against the UndefinedExpression singleton, so only that instance or
        // null skips the checks.
        if (e == null || e == UndefinedExpression.INSTANCE)
            value = e;
        else
            accept(e);
    }

    /**
     * Checks the value against each constraint in order, then keeps it.
     */
    public void accept(Expression e) throws ConstraintViolation {
        // The size is read once, before the loop. An empty constraint list accepts any value.
        int size = constraints.size();
        for (int i = 0; i < size; i++)
            ((AssignableTarget) constraints.elementAt(i)).assign(e);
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
