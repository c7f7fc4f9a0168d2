/*
 * Base class for two-argument numeric functions. evaluateBody requires both arguments to be
 * UnitValue instances whose quantities are dimensionless, then hands their bare numbers to the
 * subclass's compute.
 */
package calrira.function;

import calrira.expr.ArgumentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.UnitValue;
import calrira.interval.RealValue;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

public abstract class DoubleArgNumericFunction extends AbstractFunction
{
	protected abstract Expression compute(Environment env,
						RealValue value1, RealValue value2)
			throws ExpressionException;

	public DoubleArgNumericFunction(boolean isPure)
	{
		// The arity is fixed at 2, and isPure is passed on to AbstractFunction.
		super( 2, isPure );
	}

	public Expression evaluateBody(Environment env, Expression args )
		throws ExpressionException
	{
        Expression arg0 = args.getArg(0);
        Expression arg1 = args.getArg(1);

		// The type checks run before any unit is read, so the casts below cannot fail, and
		// argument 1 is checked first.
		if (!(arg0 instanceof UnitValue))
			throw new ArgumentException("DoubleArgNumericFunction: Bad argument 1: "
					+ env.describe(arg0), arg0);

		if (!(arg1 instanceof UnitValue))
			throw new ArgumentException("DoubleArgNumericFunction: Bad argument 2: "
					+ env.describe(arg1), arg1);

		Quantity2 unit0 = ((UnitValue)arg0).getUnit2();
		Quantity2 unit1 = ((UnitValue)arg1).getUnit2();

		// A quantity such as 3 meters is rejected rather than stripped to 3, because compute
		// receives plain numbers without units.
		if (!UnitMath2.isDimensionless(unit0))
			throw new ArgumentException("First argument not dimensionless:", arg0);
			
		if (!UnitMath2.isDimensionless(unit1))
			throw new ArgumentException("Second argument not dimensionless:", arg1);
			
		return compute(env, unit0.getNumber(), unit1.getNumber());	
	}
}
