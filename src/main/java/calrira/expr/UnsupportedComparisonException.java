package calrira.expr;

/**
 *  An exception that is thrown when attempting to compare two values of
 *  types that do not have a defined comparison.
 *
 */

public class UnsupportedComparisonException extends ExpressionException {

    /**
     * Thrown when two operand types have no defined comparison.
     */
    public UnsupportedComparisonException(String message, Expression source) {
        super(message, source);
    }
}
