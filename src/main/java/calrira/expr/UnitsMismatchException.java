package calrira.expr;

/**
 *  An exception that is thrown when attempting to compute an expression that
 *  contains units that do not match.
 *
 */

public class UnitsMismatchException extends ExpressionException {

    /**
     * Thrown when operands carry units that cannot be combined.
     */
    public UnitsMismatchException(String message, Expression source) {
        super(message, source);
    }
}
