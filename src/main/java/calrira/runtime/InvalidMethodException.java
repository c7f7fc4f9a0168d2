package calrira.runtime;

import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * Thrown when an invalid method is referenced.
 */
public class InvalidMethodException extends ExpressionException
{
    public InvalidMethodException(String message, Expression object)
    {
        super("Invalid method: name", object);
    }
}
