package calrira.runtime;

import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * Thrown when a definition is invalid.
 */
public class DefinitionException extends ExpressionException
{
    public DefinitionException(String message, Expression object)
    {
        // The expression is kept with the exception so the error can refer to it.
        super(message, object);
    }
}
