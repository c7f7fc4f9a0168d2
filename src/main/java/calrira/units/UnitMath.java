package calrira.units;

import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.interval.NumericValue;
import calrira.interval.RationalNumber;
import calrira.interval.RealValue;
import calrira.interval.SmallInteger;

/**
 *
 * The {@code UnitMath} class performs basic mathematical operations on
 * objects of type {@code Exponents} as described in {@code Exponents}.
 *
 * @see Exponents
 *
 */
public class UnitMath {

    /**
     *  Given two objects describing units, return a new object
     *  representing the product of the two.
     */
    public static Exponents multiply(Exponents e1, Exponents e2) {
        // e1 is dimensionless, so e2 itself is returned, not a copy; the same holds for e1 below.
        int highest1 = e1.highestIndex();
        if (highest1 < 0) {
            return e2;
        }

        int highest2 = e2.highestIndex();
        if (highest2 < 0) {
            return e1;
        }

        if (e1.isFractional() || e2.isFractional()) {
            return multiplyGeneral(e1, e2);
        }
        
        int highest = Math.max(highest1, highest2);

        // Take advantage of the speed of integer-based operations on
        // IntExponents.
        
        IntExponents result = null;
        
        // Descending, so the first nonzero sum is at the highest index and sizes the array; zero
        // exponents above it are never stored. For example, [1, 2] times [1, -2] gives an array of
        // length 1 holding [2].
        for (int i=highest; i>=0; i--) {
            int a = e1.numerator(i);
            int b = e2.numerator(i);
            int sum = a + b;
            if (sum != 0) {
                if (result == null)
                    result = new IntExponents(i);
                result.setNumerator(i, sum);
            }
        }
        
        // When every sum cancels, such as x times x^-1, the singleton is returned so that ==
        // checks against UNITLESS still hold.
        if (result != null)
            return result;
        else
            return Dimensionless.UNITLESS;
    }


    /**
     * Adds exponents as fractions, index by index. It is used when either operand is fractional,
     * and returns IntExponents if every resulting denominator reduces to 1.
     */
    private static Exponents multiplyGeneral(Exponents e1, Exponents e2) {
        int highest1 = e1.highestIndex();
        int highest2 = e2.highestIndex();
        int highest = Math.max(highest1, highest2);
        
        int[] newNum = null;
        int[] newDenom = null;
 
        for (int i=highest; i>=0; i--) {
            int n1 = e1.denominator(i);
            int n2 = e2.denominator(i);
            int one = 1;
 
            int a, b, s1, s2;
 
            if (n1 == one && n2 == one) {
                // No fractions in this particular index... so we can do
                // integer addition as before.
                a = e1.numerator(i) + e2.numerator(i);
                b = one;
            } else {
                // Do fraction addition a/b, reduced by the common divisor
                s1 = e1.numerator(i) * n2 + e2.numerator(i) * n1;
                s2 = n1 * n2;
 
                // For example, 1/2 + 1/3 gives s1 = 1*3 + 1*2 = 5 and s2 = 6, which stays 5/6.
                int g = NumericValue.gcd3(s1, s2);
                a = s1/g;
                b = s2/g;
            }

            // Zero exponents get no entry. The first nonzero one, at the highest index, sizes
            // newNum.
            if (a != 0) {
                if (newNum == null) {
                     newNum = new int[i+1];
                }
                newNum[i] = a;
                
                // newDenom is only created once some denominator is not 1, so an all-integer
                // result comes back as IntExponents.
                if (b != one) {
                    if (newDenom == null) {
                        newDenom = new int[i+1];
                        // Need to fill in all previous indices with
                        // values of one (initialized to zero by Java)
                        for (int ii=0; ii<i; ii++)
                            newDenom[ii] = 1;
                    }
                    
                    newDenom[i] = b;
                }
            }
        }

        if (newNum == null)
            return Dimensionless.UNITLESS;
        else if (newDenom == null)
            return new IntExponents(newNum);
        else return new FractionalExponents(newNum, newDenom);
    }




    /**
     *  Given two objects describing units, return a new object
     *  representing the first object divided by the second.
     */        
    public static Exponents divide(Exponents e1, Exponents e2) {
        // This is an identity check only. Equal but distinct objects take the full path and still
        // end up as UNITLESS.
        if (e1 == e2)    // Optimize x/x -> 1
            return Dimensionless.UNITLESS;

        int highest2 = e2.highestIndex();
        if (highest2 < 0) {
            return e1;
        }

        int highest1 = e1.highestIndex();
        if (highest1 < 0) {
            // Dividing a dimensionless value by e2 negates each exponent of e2.
            return power(e2, -1);  // Invert e2
        }

        if (e1.isFractional() || e2.isFractional()) {
            return divideGeneral(e1, e2);
        }
        
        int highest = Math.max(highest1, highest2);

        // Take advantage of the speed of integer-based operations on
        // IntExponents.
        
        IntExponents result = null;
        
        // Descending for the same sizing reason as in multiply. For example, [1, 3] divided by [0,
        // 3] gives [1].
        for (int i=highest; i>=0; i--) {
            int a = e1.numerator(i);
            int b = e2.numerator(i);
            int diff = a - b;
            if (diff != 0) {
                if (result == null)
                    result = new IntExponents(i);
                result.setNumerator(i, diff);
            }
        }
        
        if (result != null)
            return result;
        else
            return Dimensionless.UNITLESS;
    }


    /**
     * Subtracts exponents as fractions, index by index, with the same lazy allocation as
     * multiplyGeneral.
     */
    private static Exponents divideGeneral(Exponents e1, Exponents e2) {
        int highest1 = e1.highestIndex();
        if (highest1 < 0)
            return e2;

        int highest2 = e2.highestIndex();
        if (highest2 < 0)
            return e1;
        
        int highest = Math.max(highest1, highest2);
        
        int[] newNum = null;
        int[] newDenom = null;
 
        for (int i=highest; i>=0; i--) {
            int a1 = e1.numerator(i);
            int a2 = e2.numerator(i);
            int n1 = e1.denominator(i);
            int n2 = e2.denominator(i);
 
            int a, b, s1, s2;
 
            if (n1 == 1 && n2 == 1) {
                // No fractions in this particular index... so we can do
                // integer subtraction as before.
                a = e1.numerator(i) - e2.numerator(i);
                b = 1;
            } else {
                // Do fraction subtraction a/b, reduced by the common divisor
                s1 = a1 * n2  -  a2 * n1;
                s2 = n1 * n2;
 
                // For example, 1/2 - 1/3 gives s1 = 1*3 - 1*2 = 1 and s2 = 6, which stays 1/6.
                int g = NumericValue.gcd3(s1, s2);
                a = s1/g;
                b = s2/g;
            }

            if (a != 0) {
                if (newNum == null) {
                     newNum = new int[i+1];
                }
                newNum[i] = a;
                
                if (b != 1) {
                    if (newDenom == null) {
                        newDenom = new int[i+1];
                        // Need to fill in all previous indices with
                        // values of one (initialized to zero by Java)
                        for (int ii=0; ii<i; ii++)
                            newDenom[ii] = 1;
                    }
                    
                    newDenom[i] = b;
                }
            }
        }

        if (newNum == null)
            return Dimensionless.UNITLESS;
        else if (newDenom == null)
            return new IntExponents(newNum);
        else return new FractionalExponents(newNum, newDenom);
    }

    
    /** Return the units raised to the specified integer exponent */
    public static Exponents power(Exponents units, int power) {
        // The same instance is returned, not a copy.
        if (power == 1)
            return units;
        
        if (power == 0)
            return Dimensionless.UNITLESS;
        
        // Fractional exponents go through the rational path with a denominator of 1.
        if (units.isFractional())
            return powerRational(units, power, 1);
        
        IntExponents result = null;
        
        int highest = units.highestIndex();
        if (highest < 0)
            return units;  // Dimensionless to any power is dimensionless

        for (int i=highest; i>=0; i--) {
            int a = units.numerator(i);
            if (a != 0) {
                if (result == null)
                    result = new IntExponents(i);
                // Each exponent is scaled. For example, an exponent of 2 cubed becomes 6.
                result.setNumerator(i, a * power);
            }
        }
        
        if (result != null)
            return result;
        else
            return Dimensionless.UNITLESS;
    }
    
    
    /**
     * Raises the first argument to a given power.  The power can be any
     * rational number, integral or non-integral.
     */
    public static Exponents raisePower(Exponents e1, RealValue power)
        throws ConformanceException {
        int highest1 = e1.highestIndex();
        if (highest1 < 0)
            return e1;   // Dimensionless to any power is still dimensionless

        if (power.isSmallInteger()) {
            int p = ((SmallInteger)power).toInt();
            return power(e1, p);
        }

        if (!power.isRational())
            throw new ConformanceException("Could not raise units to power "
                                           + power
                                           + ".  Only integers and rational "
                                           + "numbers are allowed in "
                                           + "exponents of units.");

        try {
            return powerRational(e1,
                                 ((RationalNumber)power).getNumerator().toInt(),
                                 ((RationalNumber)power).getDenominator().toInt());
        } catch (NotAnIntegerException e) {
            // A numerator or denominator outside int range is reported as a ConformanceException.
            throw new ConformanceException("Numerator or denominator was not "
                                           + "a reasonably-sized integer when "
                                           + "raising to power " + power);
        }
    }
    
    
    /** Return the units raised to the specified rational exponent.  The
        exponent is given by numerator/denominator. */
    public static Exponents powerRational(Exponents units, int numerator,
                                          int denominator) {
        // Multiplies each exponent n/d by numerator/denominator. Entries whose result has
        // denominator 1 produce no newDenom.
        int[] newNum = null;
        int[] newDenom = null;

        int highest = units.highestIndex();
        if (highest < 0)
            return units;  // Dimensionless to any power is dimensionless

        for (int i=highest; i>=0; i--) {
            int n = units.numerator(i);
            if (n != 0) {
                int a = numerator * n;
                
                if (newNum == null)
                    newNum = new int[i+1];
                
                // For example, an exponent of 2 raised to 1/2 gives a = 2 and denomtemp = 2. These
                // reduce to 1/1, so only newNum gets the value 1.
                int denomtemp = denominator * units.denominator(i);
                
                // With denomtemp of 1 the value is already an exact integer, so no reduction is
                // needed.
                if (denomtemp != 1) {
                    int g = NumericValue.gcd3(a, denomtemp);
                    a /= g;
                    int b = denomtemp / g;
                    
                    if (b != 1) {
                        if (newDenom == null) {
                            newDenom = new int[i+1];
                            for (int ii=0; ii<i; ii++) {
                                newDenom[ii] = 1;
                            }
                        }
                        
                        newDenom[i] = b;
                    }
                }
                    
                newNum[i] = a;
            }
        }
        
        if (newNum == null)
            return Dimensionless.UNITLESS;
            
        if (newDenom == null)
            return new IntExponents(newNum);
        else
            return new FractionalExponents(newNum, newDenom);
    }
    
    
    /**
     *  Return whether two unit arrays are equal.
     */
    public static boolean isEqual(Exponents e1, Exponents e2) {
        // This is an identity shortcut. Distinct but equal objects are compared entry by entry.
        if (e1 == e2)
            return true;
        
        // Indices past an operand's highestIndex read as numerator 0, as in IntExponents and
        // Dimensionless, so trailing zeros do not affect equality.
        int highest = Math.max(e1.highestIndex(), e2.highestIndex());
        
        if (! e1.isFractional() && ! e2.isFractional()) {
            for (int i=0; i<=highest; i++) {
                if (e1.numerator(i) != e2.numerator(i)) {
                    return false;
                }
            }
        } else {
            // Numerator and denominator are compared separately, so equal fractions match only
            // when both are reduced the same way.
            for (int i=0; i<=highest; i++) {
                if (e1.numerator(i) != e2.numerator(i)) 
                    return false;
                if (e1.denominator(i) != e2.denominator(i)) 
                    return false;
            }
        }
        
        return true;
    }


    /**
     *  Create a string from the specified object using the context
     *  specified to look up the name of each dimension.
     *
     *  @param e The exponents to format
     *  @param context The context that supplies the dimensions
     *  @return A String containing the formatted units, each dimension
     *          separated by a space and followed by its exponent if that
     *          is not one.
     */
    public static String formatUnits(Exponents e, EvalContext context) {

        int highest = e.highestIndex();
        int n, d;
        BaseDimension r;
        StringBuffer s = new StringBuffer();
                
        // Output is ascending by index, for example "m s^-1" or "m^(1/2)".
        for (int i=0; i<=highest; i++) {
            n = e.numerator(i);
            if (n != 0) {
                d = e.denominator(i);
                r = context.getDimension(i);
                // Dimensions that the context cannot name are left out of the string silently.
                if (r != null) {
                    if (s.length() > 0)
                        s.append(" ");
                    
                    s.append(r.getName());
                    // An exponent of exactly 1 is printed as the bare name.
                    if (n != 1 || d != 1) {
                        if (d != 1)
                            s.append("^(" + n + "/" + d + ")");
                        else
                            s.append("^" + n);
                    }
                }
            }
        }
        
        return new String(s);
    }

    /** Return a formatted string for the units, but use short names for 
        the units. */
    public static String formatUnitsShort(Exponents e, EvalContext context) {

        int highest = e.highestIndex();
        int n, d;
        BaseDimension r;
        StringBuffer s = new StringBuffer();
                
        for (int i=0; i<=highest; i++) {
            n = e.numerator(i);
            if (n != 0) {
                r = context.getDimension(i);
                if (r != null) {
                    if (s.length() > 0)
                        s.append(" ");
                    
                    s.append(r.getShortName());
                    d = e.denominator(i);
                    if (n != 1 || d != 1) {
                        if (d != 1)
                            s.append("^(" + n + "/" + d + ")");
                        else
                            s.append("^" + n);
                    }
                }
            }
        }
        
        return new String(s);
    }


    /**
     * Compares the units represented by the two parameters.
     * @param e1 One set of units
     * @param e2 A conformable set of units to be compared to the first
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     */
    public static int compare(Exponents e1, Exponents e2) {      
        // Like isEqual, this relies on numerator 0 and denominator 1 past highestIndex.
        int highest = Math.max(e1.highestIndex(), e2.highestIndex());  
                
        for (int i=0; i<=highest; i++) {
            int a, b, c, d;
            a = e1.numerator(i);
            b = e2.numerator(i);
            c = e1.denominator(i);
            // Cross-multiplication compares n1/d1 with n2/d2 without dividing. For example, 1/2
            // against 1/3 gives 3 > 2, so the result is 1. The ordering holds only while
            // denominators are positive.
            d = a * e2.denominator(i);
            b = b * c;
            // The lowest index that differs decides the result.
            if (d < b) {
                return -1;
            } else if (d > b) {
                return 1;
            }
            // Else continue loop
        }
    
        return 0;
    }


    /**
     * Returns true if the supplied units are dimensionless.
     * @param units The units to test
     */
    public static boolean isDimensionless(Exponents units) {
        // Any exponents whose entries are all zero count as dimensionless, including a non-empty
        // IntExponents.
        return isEqual(units, Dimensionless.UNITLESS);
    }

}
