/*
 * Base class for methods taking five arguments. evaluateBody looks up the receiver bound to "this"
 * and passes it, with the five call arguments in order, to the subclass's doMethod.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

public abstract class FiveArgMethod extends AbstractFunction {
	protected abstract Expression doMethod(Environment env, Expression instance, 
										   Expression arg1, Expression arg2, 
										   Expression arg3, Expression arg4, 
										   Expression arg5)
			throws ExpressionException;

	public FiveArgMethod(boolean pure) {
		// The 5 here is the number of arguments
		super(5, pure);
	}

	public Expression evaluateBody(Environment env, Expression args)
			throws ExpressionException {

		// The receiver comes from the environment rather than from args, so "this" must be bound
		// before the body is evaluated.
		return doMethod(env, env.lookup("this", false).result(),
			args.getArg(0), args.getArg(1), args.getArg(2), args.getArg(3),
			args.getArg(4));
	}
}
