/*
 * Turns a return statement into control flow: computeValue throws a ReturnOutsideFunctionException
 * carrying the returned value on every call. The shared EMPTY instance holds a prebuilt exception
 * with the void value and throws that same object each time. Other instances evaluate their child
 * and build a new exception per evaluation.
 */
package calrira.expr;

import calrira.rule.MatchContext;

public class ReturnExpression extends CachingExpression {
	public static final String RETURN_NAME = "return";

	public static final ReturnExpression EMPTY =
		new ReturnExpression();

	private ReturnOutsideFunctionException pendingReturn;

	private ReturnExpression() {
		super(1);		// only one child:  return value

		addChild(VoidExpression.INSTANCE);
		pendingReturn = new ReturnOutsideFunctionException(this, VoidExpression.INSTANCE);
	}

	public ReturnExpression(Expression value) {
		super(1);

		addChild(value);
		pendingReturn = null;
	}

	public boolean isEquivalent(Expression other, MatchContext c,
		Environment env, boolean strict) {
	    return this == other;
	}

	protected Expression computeValue(Environment env)
			throws ExpressionException {
		if (pendingReturn == null) {
			throw new ReturnOutsideFunctionException(this, getArg(0).evaluate(env));
		} else {
			throw pendingReturn;
		}
	}

	public String getTypeName() {
		return RETURN_NAME;
	}
}
