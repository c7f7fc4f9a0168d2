package calrira.expr;

/**
 * This class represents a bad expression.
 */
public class ExpressionSyntaxException extends ExpressionException { 
/**
 * Construct a new ExpressionSyntaxException.
 */
public ExpressionSyntaxException(final String msg, final Expression problem) {
    // Also thrown by BasicContext.declare when a name is already defined.
    super(msg, problem);
} 
} // class ExpressionSyntaxException
