package calrira.function;

import calrira.expr.ArgumentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.interval.NumericException;

public abstract class BinaryFunction extends AbstractFunction {
	public BinaryFunction(boolean pure) {
		super(2, pure);
	}

	protected abstract Expression compute(Environment env, Expression first,
										 Expression second)
			throws ExpressionException, NumericException;

	// Just get the arguments and then pass the actual work onto compute.  This
	// serves only to separate the housekeeping business with the actual
	// computation.
	public Expression evaluateBody(Environment env, Expression args)
			throws ExpressionException, NumericException {
		Expression first;
		Expression second;
		try {
			first = args.getArg(0);
			second = args.getArg(1);
		} catch (ExpressionFailure failure) {
			throw new ArgumentException("Bad child", args);
		}
		return compute(env, first, second);
	}
}
