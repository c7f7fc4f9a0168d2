/*
 * Reports a failed function call, passing its message and the offending expression to
 * ExpressionException.
 */
package calrira.function;

import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * Thrown when a function cannot be called, for example when an argument
 * with no default value was not passed.
 */
public class FunctionException extends ExpressionException {

	public FunctionException(String message, Expression expression) {
		super(message, expression);
	}
}
