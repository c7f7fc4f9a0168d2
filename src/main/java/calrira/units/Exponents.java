package calrira.units;

/**
 * Exponent i is numerator(i)/denominator(i). Integer exponents have a denominator of 1.
 */
public interface Exponents {

    public int numerator(int i);
    public int denominator(int i);

    /** Returns the highest index with a valid exponent value. */
    public int highestIndex();

    /** Return whether this is a fractional representation or just integers. */
    public boolean isFractional();


}
