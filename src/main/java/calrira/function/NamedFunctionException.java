/*
 * Carries the missing function's name apart from the message, while the call's arguments travel as
 * the exception's expression.
 */
package calrira.function;

import calrira.expr.Expression;

/**
 * Thrown when no function with the given name matches the arguments of a
 * call.  It carries the name of the function that was not found, which may
 * differ from the name of the call that reports it.
 */
public class NamedFunctionException extends FunctionException {

	private String functionName;

	public NamedFunctionException(String functionName, String message, Expression args) {
		// The arguments become the expression of the base exception, which getArgs reads back.
		super(message, args);
		this.functionName = functionName;
	}

	/** Returns the name of the function that was not found. */
	public String getFunctionName() {
		return functionName;
	}

	/** Returns the arguments of the failed call; may be null. */
	public Expression getArgs() {
		return getExpression();
	}
}
