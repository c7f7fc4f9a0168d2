/*
 * Base class for methods with no arguments. evaluateBody passes only the receiver bound to "this"
 * in the environment to the subclass's doMethod.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

public abstract class NoArgMethod extends AbstractFunction {
	protected abstract Expression doMethod(Environment env, Object instance)
			throws ExpressionException;

	public NoArgMethod(boolean pure) {
		// The 0 here is the number of arguments
		super(0, pure);
	}

	public Expression evaluateBody(Environment env, Expression args)
			throws ExpressionException {

		// args is not read at all.
		return doMethod(env, env.lookup("this", false).result());
	}
}
