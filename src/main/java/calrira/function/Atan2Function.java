/*
 * Computes the two-argument arctangent of quantities. compute checks that both arguments are unit
 * values and looks up the radian unit. It then hands off to the static atan2, which checks that
 * the dimensions match, takes the angle from the two numbers and attaches the radian unit when one
 * is given. Dimension and numeric failures are rethrown as ArgumentExceptions against this
 * function.
 */
package calrira.function;

import calrira.errors.ConformanceException;
import calrira.expr.ArgumentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.NumericExpression;
import calrira.expr.UnitExpression;
import calrira.expr.UnitValue;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RealValue;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 * The two-argument arctangent, arctan[y, x]: the angle of the point (x, y)
 * from the positive x axis, in the range -pi to pi.  y and x may have any
 * dimensions as long as they are the same.
 */
public class Atan2Function extends BinaryFunction {

	public Atan2Function() {
		super(true);
	}

	protected Expression compute(Environment env, Expression yExpr, Expression xExpr)
		throws ExpressionException {
		// A symbolic or non-unit argument is rejected before any unit lookup.
		if (!(yExpr instanceof UnitValue) || !(xExpr instanceof UnitValue))
			throw new ArgumentException("Arguments to arctan[y, x] must be units.", this);

		try {
			Quantity2 radian = env.getUnitManager().getUnit("radian");
			return UnitExpression.of(atan2(((UnitValue)yExpr).getUnit2(),
										   ((UnitValue)xExpr).getUnit2(), radian, env));
		} catch (ConformanceException ce) {
			throw new ArgumentException("Arguments to arctan[y, x] must have the same dimensions:\n  "
										+ ce, this);
		} catch (NumericException ne) {
			throw new ArgumentException("Numeric exception in arctan[y, x]:\n  " + ne, this);
		}
	}

	/**
	 * Returns the angle of (x, y) as a multiple of the radian unit.  If
	 * radian is null, the angle is returned as a dimensionless number.
	 */
	public static Quantity2 atan2(Quantity2 y, Quantity2 x, Quantity2 radian, Environment env)
		throws ConformanceException, NumericException {
		// Any shared dimensions pass, including none, so arctan[1, 1] works on plain numbers.
		if (!UnitMath2.haveSameDimensions(y, x))
			throw new ConformanceException("arctan[y, x]: y and x do not have the same dimensions.",
										   y.getUnit(), x.getUnit());

		// y comes first, so y = 1 and x = -1 give an angle of 3pi/4.
		RealValue angle = NumericMath.arctan2(y.getNumber(), x.getNumber());

		if (radian == null)
			return NumericExpression.fromValue(angle);

		return UnitMath2.multiplyByUnit(angle, radian);
	}
}
