/*
 * Base class for two-argument functions that need no receiver. evaluateBody passes the first two
 * elements of args to the subclass's evaluatePair.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

public abstract class PairFunction extends AbstractFunction {
	protected abstract Expression evaluatePair(Environment env, Expression first,
										 Expression second)
			throws ExpressionException;

	public PairFunction(boolean pure) {
		// The 2 here is the number of arguments
		super(2, pure);
	}

	public Expression evaluateBody(Environment env, Expression args)
			throws ExpressionException {

		// The arguments are passed on as given, with no type or unit checks here.
		return evaluatePair(env, args.getArg(0), args.getArg(1));
	}
}
