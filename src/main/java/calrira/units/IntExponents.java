package calrira.units;

/**
 *  This is a basic implementation of units matrix that uses an
 *  array of int values, all with a denominator of one.
 */
public class IntExponents implements Exponents {

    private int[] exponents;

    /**
     * A negative index leaves the array null, which makes highestIndex -1, the same as a
     * dimensionless value.
     */
    public IntExponents(int index) {
        // Note:  negative index can create unallocated IntExponents for
        // quick math operations.
        if (index >= 0)
            exponents = new int[index+1];
        else
            exponents = null;
    }
    
    /**
     * The array is stored without copying, so later changes to it show through this object.
     */
    public IntExponents(int[] initial) {
        exponents = initial;
    }
    
    public int numerator(int index) {
        if (exponents != null && index < exponents.length)
            return exponents[index];
        else
            return 0;
    }

    public int denominator(int index) {
        return 1;
    }

    public int highestIndex() {
        if (exponents == null)
            return -1;

        return exponents.length-1;
    }

    public void setNumerator(int index, int n) {
        // Writes outside the allocated range are ignored silently.
        if (exponents != null && index < exponents.length)
            exponents[index] = n;
    }

    public boolean isFractional() {
        return false;
    }
    
}
