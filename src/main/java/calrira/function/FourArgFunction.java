package calrira.function;

import calrira.expr.ArgumentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;

/**
 * A convenient base class for functions with four variables.
 */

public abstract class FourArgFunction extends AbstractFunction {

	/**
	 * Constructs a function definition object with four arguments.
	 */
	public FourArgFunction(boolean pure) {
		// Fixes the arity at 4; FunctionManager fills any missing trailing arguments from defaults
		// before this is called.
		super(4, pure);
	}

	/**
	 * Extracts the four arguments and passes them to applyFour.
	 *
	 * @param env Environment to evaluate this in.
	 * @param parms a 4-term ArrayExpression with the unevaluated parameters
	 */
	public Expression evaluateBody(Environment env, Expression parms) throws ExpressionException {
		Expression e1;
		Expression e2;
		Expression e3;
		Expression e4;

		// A parms with fewer than four children is reported as an ArgumentException, not an
		// ExpressionFailure.
		try {
			e1 = parms.getArg(0);
			e2 = parms.getArg(1);
			e3 = parms.getArg(2);
			e4 = parms.getArg(3);
		} catch (ExpressionFailure ce) {
			// We tried to access an argument that wasn't there.
			throw new ArgumentException("Bad child", parms);
		}

		// The arguments are passed on exactly as received, with no evaluation here.
		return applyFour(env, e1, e2, e3, e4);
	}

	/**
	 * Does the actual work of the function.
	 *
	 * @param env Environment to evaluate this in.
	 * @param e1  the first argument
	 * @param e2  the second argument
	 * @param e3  the third argument
	 * @param e4 the fourth argument
	 */
	protected abstract Expression applyFour(Environment env, Expression e1,
	                                        Expression e2, Expression e3, Expression e4)
		throws ExpressionException;

}
