package calrira.expr;

/**
 * This class represents an error that occurs while an expression is being
 * evaluated.                                                           
 */
public class ExpressionRuntimeException extends ExpressionException {
  
    /**
     * Construct a new ExpressionRuntimeException.
     */
    public ExpressionRuntimeException(final String msg, final Expression problem) {
        // Adds no state and only passes the message and expression through.
        super(msg, problem);
    }

}
