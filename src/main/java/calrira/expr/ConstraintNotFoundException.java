package calrira.expr;

/**
 *  An exception that is thrown when a constraint with the given name
 *  was not found.
 *
 */

public class ConstraintNotFoundException extends ExpressionException {

    /**
     *	Fully initializes a ConstraintNotFoundException.
     */
    public ConstraintNotFoundException(String name, Expression source) {
        // The message quotes the name, for example: Constraint "x" was not found.
        super("Constraint \"" + name + "\" was not found.", source);
    }
}
