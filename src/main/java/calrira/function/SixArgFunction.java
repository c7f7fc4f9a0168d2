package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * A convenient base class for functions with six variables.
 */

public abstract class SixArgFunction extends AbstractFunction {

	/**
	 * Constructs a function definition object with six arguments.
	 */
	public SixArgFunction(boolean pure) {
		// Fixes the arity at 6.
		super(6, pure);
	}

	/**
	 * Evaluate the method call on the "this" object of the environment.
	 */
	public Expression evaluateBody(Environment env, Expression parms)
		throws ExpressionException {
		// The domain is the value bound to "this". Arguments are unevaluated, and a short parms is
		// not converted to ArgumentException here.
		return doMethod(env, env.lookupVariable("this", false).result(), parms.getArg(0), parms.getArg(1), parms.getArg(2),
		                parms.getArg(3), parms.getArg(4), parms.getArg(5));
	}

	protected abstract Expression doMethod(Environment env,
	                                       Expression domain, Expression arg0, Expression arg1,
	                                       Expression arg2, Expression arg3,
	                                       Expression arg4, Expression arg5) throws ExpressionException;

}
