/*
 * Splits a unit's exponents into one single-dimension unit for each nonzero exponent, keeping a
 * cursor on the next nonzero index. The constructor primes the cursor, nextElement builds a
 * component and then moves the cursor on, and hasMoreElements compares the cursor with
 * highestIndex.
 */
package calrira.units;

import calrira.interval.SmallInteger;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 *  Enumerates the components of a unit: for each base dimension with a
 *  nonzero exponent, in index order, one of that dimension raised to the
 *  exponent, as a Quantity2.  The number of the unit is not a component.
 */
public class UnitComponentEnumeration implements Enumeration {

    private Exponents exponents;

    /** The index of the next component, or past highestIndex when done. */
    private int index;

    /**
     * @param base The unit to take apart
     * @param table The table the unit belongs to; the components are read
     *              from the exponents of base alone.
     */
    public UnitComponentEnumeration(Quantity2 base, ResolverTable table) {
        exponents = base.getUnit();
        // Starting at -1 lets the first advance land on index 0 or later; if every numerator is
        // zero, the cursor ends past highestIndex and the enumeration is empty.
        index = -1;
        advance();
    }

    /** Moves index to the next dimension with a nonzero exponent. */
    private void advance() {
        int highest = exponents.highestIndex();
        do {
            index++;
        } while (index <= highest && exponents.numerator(index) == 0);
    }

    public boolean hasMoreElements() {
        return index <= exponents.highestIndex();
    }

    public Object nextElement() {
        if (!hasMoreElements())
            throw new NoSuchElementException("UnitComponentEnumeration: no more components.");

        int n = exponents.numerator(index);
        int d = exponents.denominator(index);
        // Entries below index stay zero, so only this dimension carries an exponent; for example,
        // numerators [1, 0, -2] give [1] first and then [0, 0, -2].
        int[] num = new int[index+1];
        num[index] = n;

        Exponents component;
        if (d == 1) {
            component = new IntExponents(num);
        } else {
            int[] den = new int[index+1];
            // The lower denominators must be 1 rather than the array default of 0, because they
            // lie inside den and would be read as real denominators.
            for (int i=0; i<index; i++)
                den[i] = 1;
            den[index] = d;
            component = new FractionalExponents(num, den);
        }

        advance();
        return new Quantity(SmallInteger.ONE, component);
    }

}
