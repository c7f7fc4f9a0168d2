package calrira.expr;

/**
 * An exception that is thrown during expression evaluation.
 */

public class ExpressionException2 extends ExpressionException {

    /**
     * Passes the message and the related expression straight to the superclass.
     */
    public ExpressionException2(String msg, Expression expr) {
        super(msg, expr);
    }
}
