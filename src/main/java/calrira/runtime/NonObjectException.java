package calrira.runtime;

import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * Thrown when a member is requested from something that is not an object.
 */
public class NonObjectException extends ExpressionException {
    public NonObjectException(String message, Expression object)
    {
        // The offending value is kept with the exception for error reporting.
        super(message, object);
    }
}
