package calrira.expr;

/**
 * An exception class for the case of a simple error in an expression such as
 * an undefined variable.
 */
public class SimpleExpressionException extends ExpressionException {
    /** Constructs a new SimpleExpressionException with the specified
     *  detail message and argument.
     */
    public SimpleExpressionException(String s, Expression arg) {
        // Passes the message and the offending expression unchanged to ExpressionException.
        super(s, arg);
    }
}
