/*
 * Base class for methods taking four arguments. evaluateBody fetches the receiver bound to "this"
 * in the environment and passes it, with the four call arguments in order, to doMethod.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

public abstract class FourArgMethod extends AbstractFunction {
	protected abstract Expression doMethod(Environment env, Expression instance, 
										   Expression arg1, Expression arg2, 
										   Expression arg3, Expression arg4)
			throws ExpressionException;

	public FourArgMethod(boolean pure) {
		// The 4 here is the number of arguments
		super(4, pure);
	}

	public Expression evaluateBody(Environment env, Expression args)
			throws ExpressionException {

		// args holds only the four parameters, and the receiver is looked up separately.
		return doMethod(env, env.lookup("this", false).result(),
			args.getArg(0), args.getArg(1), args.getArg(2), args.getArg(3));
	}
}
