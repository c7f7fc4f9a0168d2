/*
 * A checked ExpressionException carrying a message and the expression involved. ArrayExpression
 * raises it for a negative index or for a target that cannot be assigned.
 */
package calrira.expr;

/**
 * Thrown when a value cannot be assigned to a variable: the frame that
 * holds it refuses the assignment, or (as a ConstraintViolation) the value
 * does not meet a constraint.
 */
public class AssignmentException extends ExpressionException {

    /**
     * Passes the message and the value being assigned straight to the superclass.
     */
    public AssignmentException(String msg, Expression expr) {
        super(msg, expr);
    }
}
