/*
 * Base class for methods taking two arguments. evaluateBody fetches the receiver bound to "this"
 * in the environment and passes it, with both call arguments in order, to doMethod.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

public abstract class TwoArgMethod extends AbstractFunction {
	protected abstract Expression doMethod(Environment env, Expression instance, 
										   Expression arg1, Expression arg2)
			throws ExpressionException;

	public TwoArgMethod(boolean pure) {
		// The 2 here is the number of arguments
		super(2, pure);
	}

	public Expression evaluateBody(Environment env, Expression args)
			throws ExpressionException {

		// The receiver is not taken from args, which holds only the two parameters.
		return doMethod(env, env.lookup("this", false).result(),
			args.getArg(0), args.getArg(1));
	}
}
