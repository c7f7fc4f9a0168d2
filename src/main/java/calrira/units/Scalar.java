/*
 * Wraps a RealValue as a quantity whose units are always Dimensionless.UNITLESS. The integers -100
 * through 200 are built once in a static table, and of and ofValue return those shared instances.
 * Other integers, non-integer values and doubles get a new Scalar on each call.
 */
package calrira.units;

import calrira.interval.DecimalNumber;
import calrira.interval.NumericValue;
import calrira.interval.RationalNumber;
import calrira.interval.RealValue;
import calrira.interval.SmallInteger;

/**
 * Represents a scalar quantity.
 */
public class Scalar implements Quantity2 {

    // Cached instances for the integers -100 through 200
    private static final Scalar[] CACHE;
    static {
        // The table holds 301 slots, and integer i sits at index i + 100, so -100 maps to 0 and
        // 200 maps to 300.
        CACHE = new Scalar[201+100];
        for (int i = -100;i<=200;i++)
            CACHE[i - -100] = new Scalar(i);
    }

    public static final Scalar ONE = CACHE[1 - -100];
    public static final Scalar TWO = CACHE[2 - -100];
    public static final Scalar THREE = CACHE[3 - -100];
    public static final Scalar ZERO = CACHE[0 - -100];
    public static final Scalar MINUS_ONE = CACHE[-1 - -100];
    public static final Scalar SPECIAL = new Scalar(RationalNumber.UNIT_FRACTION);

    public static Scalar of(int i) {
        // Values outside the cached range, such as 201, get a new instance on each call.
        if (i > 200 || i < -100)
            return new Scalar(i);
        return CACHE[i - -100];
    }

    public static Scalar ofValue(RealValue r) {
        // Routing small integers through of means a RealValue of 5 returns the same instance as
        // of(5).
        if (r.isSmallInteger())
            return of(((SmallInteger)r).toInt());
        return new Scalar(r);
    }

    private RealValue value;

    private Scalar(RealValue n) {
        value = n;
    }

    private Scalar(long n) {
        value = NumericValue.fromLong(n);
    }

    private Scalar(double x) {
        value = new DecimalNumber(x);
    }

    public static Scalar ofDouble(double x) {
        return new Scalar(x);
    }


    public final RealValue getNumber() {
        return value;
    }

 
    public final Exponents getUnit() {
        return Dimensionless.UNITLESS;
    }
}
