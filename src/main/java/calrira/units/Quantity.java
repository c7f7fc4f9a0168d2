package calrira.units;

import calrira.interval.RealValue;

/**
 *  This is a quantity, which is some number expressed in terms
 *  of some units.
 */
public class Quantity implements Quantity2 {
    private RealValue value;
    private Exponents exponents;

    public Quantity(RealValue value, Exponents exponents) {
        this.value = value;
        this.exponents = exponents;
    }

    /** Returns a Scalar if the exponents are dimensionless. */
    public static Quantity2 of(RealValue value, Exponents exponents) {
        // Only an empty exponent set gives a Scalar. A non-empty array whose entries are all zero
        // still makes a Quantity.
        if(exponents.highestIndex() == -1)
            return Scalar.ofValue(value);
        else
            return new Quantity(value, exponents);
    }

    public RealValue getNumber() { return value; }

    public Exponents getUnit() { return exponents; }
}
