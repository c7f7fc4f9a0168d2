package calrira.interval;

import java.math.BigInteger;
import calrira.errors.NotAnIntegerException;

/**
 * NumericValue is the abstract superclass of the integer values
 * (SmallInteger and BigIntegerValue).  It provides static factories
 * and integer helpers for arithmetic computation.
 *
 * @see Numeric
 * @see SmallInteger
 * @see BigIntegerValue
 */
public abstract class NumericValue implements Numeric
{

   public abstract BigInteger toBigInteger();

   public abstract long toLong() throws NotAnIntegerException;
   
   public abstract int toInt() throws NotAnIntegerException;
   
   public abstract short toShort() throws NotAnIntegerException;

   public abstract byte toByte() throws NotAnIntegerException;

   ///////////////////////////////////////////////////////////////////////
   //////  Constructors / creaters                                   /////
   ///////////////////////////////////////////////////////////////////////

   /**
    * Converts the passed String to an integer numeric value in the passed
    * radix.  It will create either a SmallInteger or a BigIntegerValue.
    */
   public static NumericValue parse(String s, int radix)
   {
      // For a very simple first cut, if the string length is 6 or less,
      // assume there is no overflow and just call Integer.parseInt
      if (s.length() > 6)
      {
         // A leading sign counts toward the six characters. A longer string still gives a
         // SmallInteger when fromBigInteger finds that the value fits an int.
         return fromBigInteger(new BigInteger(s, radix));
      }
      else
      {
         return SmallInteger.valueOf(Integer.parseInt(s, radix));
      }
   }

    /**
     * Return the most reasonable integer object form for the passed BigInteger.
     */
    public static NumericValue fromBigInteger(BigInteger i) {
        // Check for things too positive
        if (i.compareTo(BigIntegerValue.INT_MAX) > 0)
            return new BigIntegerValue(i);
        if (i.compareTo(BigIntegerValue.INT_MIN) < 0)
            return new BigIntegerValue(i);

        // Reached only inside the int range, so intValue() loses no bits.
        return SmallInteger.valueOf(i.intValue());
    }

    /**
     * Return the most reasonable integer object form for the passed long.
     */ 
    public static NumericValue fromLong(long i) {
        int test;
        // The cast keeps the low 32 bits and equals i only if i fits an int; 2^31 casts to -2^31,
        // so it becomes a BigIntegerValue.
        test = (int)(i);

        if (test==i) {
            return SmallInteger.valueOf(test);
        } else {
            return new BigIntegerValue(i);
        }
    }

    /**
     * Return the most reasonable integer object form for the passed int.
     */
    public static NumericValue fromInt(int i) {
        return SmallInteger.valueOf(i);
    }

   public boolean isInteger() {return true;}

   public boolean isRational() {return false;}

   public boolean isDecimal() {return false;}

   public boolean isReal() {return true;}
   
   public boolean isComplex() {return false;}

   // All Numbers are not an interval.
   public boolean isInterval() {return false;}

   public abstract DecimalNumber toFloat(Context context);

   public abstract String toRadixString(int radix);

   ///////////////////////////////////////////////////////////////////////
   //////  Math Operations                                           /////
   ///////////////////////////////////////////////////////////////////////

   /**
    * Greatest common divisor of two integer values.
    */
   public static NumericValue gcd2(NumericValue v1, NumericValue v2)
   {

      try {
         // This is an efficient gcd for integers
         return fromInt(gcd3(v1.toInt(), v2.toInt()));
      } catch (NotAnIntegerException i) {
         // Too large for an int, so fall back to BigInteger.gcd()
         return fromBigInteger(v1.toBigInteger().gcd(v2.toBigInteger()));
      }
   }

   /**
    * An efficient, non-recursive Euclidean GCD implementation for ints.
    */
   public static int gcd3(int v1, int v2)
   {
      // A zero argument returns the other one unchanged, sign included, so gcd3(0, 5) is 5;
      // RationalNumber.create uses this to turn 0/d into 0.
      if ( v1 == 0 ) { return v2; }
      if ( v2 == 0 ) { return v1; }

      //  Ensure positive
      if ( v1 < 0 ) { v1 = -v1; }
      if ( v2 < 0 ) { v2 = -v2; }

      // Example gcd3(12, 18): the remainders run 12, 6, 0, leaving g = 6.
      int g = v2;
      int r  = v1 % v2;

      while ( r > 0 )
      {
         int tmp = g;
         g = r;
         r = tmp % r;
      }
      return g;
   }

   /**
    * Returns the absolute value of v1 / gcd(v1, v2) * v2, the least
    * common multiple of the two values.
    */
   public static Numeric lcm(NumericValue v1, NumericValue v2)
   {
      Numeric result = NumericMath.multiplyReal(NumericMath.divideReal(v1, NumericValue.gcd2(v1, v2)), v2);
      // For 4 and 6: 4 / gcd 2 = 2, times 6 = 12. A negative input can give a negative product, so
      // the sign is dropped here.
      if (result.signum() < 0)
      {
         return result.negate();
      }
      return result;
   }

   //////////////////////////////////////////////////////////////////////
   ////                   Static methods                             ////
   public static int compare(NumericValue v1, NumericValue v2)
   {
      // Check if we can compare things successfully without the
      // computational overhead of converting to a BigInteger.
      try {
         // Both values must fit an int for this path. If either throws, BigIntegers compare
         // exactly and also return -1, 0 or 1.
         int n1 = v1.toInt();
         int n2 = v2.toInt();
         if (n1 < n2) { return -1; }
         if (n1 != n2) { return 1;}
         return 0;
      } catch (NotAnIntegerException n) {
         // At least one of them is too large for an int.
      }
      return v1.toBigInteger().compareTo(v2.toBigInteger());
   }

   public abstract double toDouble();

   public abstract Numeric negate();

   public abstract int signum();

   public abstract void release();

   public abstract void reset();

   public abstract boolean isSmallInteger();

   public abstract boolean isBigInteger();

}
