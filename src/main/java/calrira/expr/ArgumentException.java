package calrira.expr;

// An exception that occurs when you give an operator or function
// an argument list that is not valid, such as requesting an element
// from a list that does not exist or wrong types for numeric arguments.

public class ArgumentException extends ExpressionException {

	/**
	 * Carries the message and the expression whose arguments were rejected.
	 */
	public ArgumentException(String msg, Expression expr) {
		super(msg, expr);
	}
}
