/*
 * Adds no fields or behaviour over ExpressionException. It serves as a shared type, so one catch
 * clause covers all of its subclasses.
 */
package calrira.expr;

/**
 * The base class of the control-flow signals (next, return, exit) that
 * escape the statement meant to catch them.
 */
public class ExpressionException3 extends ExpressionException {

    /**
     * Passes the message and the related expression straight to the superclass.
     */
    public ExpressionException3(String msg, Expression expr) {
        super(msg, expr);
    }
}
