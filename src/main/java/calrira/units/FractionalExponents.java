/*
 * Stores a unit's exponents as parallel numerator and denominator arrays and answers each query by
 * index, giving exponent 0 and denominator 1 where an array runs out.
 */
package calrira.units;

/**
 *  This is an implementation of the units matrix for exponents that
 *  may be fractions: exponent i is num[i]/den[i].  An index past the end
 *  of num has an exponent of zero, and an index past the end of den has
 *  a denominator of one, so den may be shorter than num.
 */
public class FractionalExponents implements Exponents {

    private int[] num;
    private int[] den;

    /**
     * The arrays are stored without copying.
     */
    public FractionalExponents(int[] num, int[] den) {
        this.num = num;
        this.den = den;
    }

    public int numerator(int index) {
        if (index < num.length)
            return num[index];
        else
            return 0;
    }

    public int denominator(int index) {
        if (index < den.length)
            return den[index];
        else
            return 1;
    }

    public int highestIndex() {
        // Is -1 when num is empty, so a loop that runs up to highestIndex runs no times.
        return num.length-1;
    }

    public boolean isFractional() {
        // Answers true whatever the denominators hold, even when every one of them is 1.
        return true;
    }

}
