/*
 * Picks x or its auto-scaled form according to whether scale carries units, then converts the
 * result to a number.
 */
package calrira.graphics;

import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

public class ValueSelector {
    /**
     * x is rescaled only when its dimensionality differs from scale's: a unitless scale with a
     * dimensioned x multiplies by autoScale, and a dimensioned scale with a unitless x divides; x
     * 3 with autoScale 10 gives 30 or 0.3.
     */
    public static Quantity2 select(Quantity2 x, Quantity2 scale, Quantity2 autoScale)
      throws NumericException {
		if (UnitMath2.isDimensionless(scale)) {
			if (UnitMath2.isDimensionless(x))
				return x;
			else
				return UnitMath2.multiply(x, autoScale);
		} else {
			if (UnitMath2.isDimensionless(x))
				return UnitMath2.divide(x, autoScale);
			else
				return x;
        }
    }

    /**
     * Rounds to the nearest integer rather than truncating.
     */
    public static int selectInt(Quantity2 x, Quantity2 scale, Quantity2 autoScale)
      throws NumericException {
        return UnitMath2.toIntRounded(select(x, scale, autoScale));
    }
    
    public static double selectDouble(Quantity2 x, Quantity2 scale, Quantity2 autoScale)
      throws NumericException {
        return UnitMath2.toDouble(select(x, scale, autoScale));
    }
    public static float selectFloat(Quantity2 x, Quantity2 scale, Quantity2 autoScale)
      throws NumericException {
        return UnitMath2.toFloat(select(x, scale, autoScale));
    }
}
