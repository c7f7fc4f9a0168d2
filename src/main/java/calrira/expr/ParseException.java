/*
 * Signals a parse error, carrying a message and the related expression.
 */
package calrira.expr;

public class ParseException extends ExpressionException {
	public ParseException(String theError, Expression ex) {
		super(theError, ex);
	}
	}
