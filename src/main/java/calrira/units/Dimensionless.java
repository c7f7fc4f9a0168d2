package calrira.units;

/**
 *  This is a very special case of the Exponents interface.
 *  It is plain unitless data and is in it's own sub-class because it's
 *  a very common case that can be optimized.  Since this is a singleton
 *  class, we can compare it reliably using ==.
 */
public final class Dimensionless implements Exponents {

    /**
     *  This is the singular value for dimensionless data.
     */
    public final static Dimensionless UNITLESS = new Dimensionless();

    private Dimensionless() {
        // Constructor is private so no instantiations other than "unitless"
        // can be created.
    }
    
    /**
     * Numerator 0 and denominator 1 at every index make this the identity for multiply and divide.
     */
    public final int numerator(int index) {
        return 0;
    }
    
    public final int denominator(int index) {
        return 1;
    }
        
    /**
     * -1 means that no index holds an exponent. Callers test for this to detect dimensionless
     * values.
     */
    public final int highestIndex() {
        return -1;
    }
        
    public boolean isFractional() {
        return false;
    }
    
}
