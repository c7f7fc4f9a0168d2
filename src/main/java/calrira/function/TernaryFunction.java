/*
 * Base for three-argument functions: it tells AbstractFunction the arity is 3, and evaluateBody
 * splits the argument list so subclasses write only evaluateArgs.
 */
package calrira.function;

import calrira.expr.ArgumentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;

/**
 * A convenient base class for functions with three arguments.
 */
public abstract class TernaryFunction extends AbstractFunction {

	public TernaryFunction(boolean pure) {
		// The 3 here is the number of arguments
		super(3, pure);
	}

	/**
	 * Does the actual work of the function with the three arguments.
	 */
	protected abstract Expression evaluateArgs(Environment env, Expression first,
											   Expression second, Expression third)
		throws ExpressionException;

	// Gets the three arguments and passes the actual work on to evaluateArgs.
	public Expression evaluateBody(Environment env, Expression args)
		throws ExpressionException {
		Expression first;
		Expression second;
		Expression third;
		// All three arguments are fetched before any work starts. A list missing a child therefore
		// fails as ArgumentException "Bad child", carrying the whole list, and never reaches
		// evaluateArgs.
		try {
			first = args.getArg(0);
			second = args.getArg(1);
			third = args.getArg(2);
		} catch (ExpressionFailure failure) {
			throw new ArgumentException("Bad child", args);
		}
		return evaluateArgs(env, first, second, third);
	}
}
