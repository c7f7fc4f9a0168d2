package calrira.interval;

import java.math.BigInteger;
import calrira.errors.NotAnIntegerException;

/**
 * The RationalNumber represents an exact fraction of two integers.
 * If the denominator divides the numerator evenly (as in 4/2), the
 * result is returned as an integer instead.
 *
 * @see Numeric
 * @see NumericValue
 */
public final class RationalNumber implements Numeric
{

   private NumericValue numerator;
   private NumericValue denominator;

   /**
    * Static flags shared by all instances, checked by toString on every call.
    */
   public static boolean showDecimal = true;
   public static boolean rawOutput = false;

   /**
    * One half, built directly because 1/2 is already in lowest terms.
    */
   public static final RationalNumber UNIT_FRACTION = new RationalNumber(SmallInteger.ONE, SmallInteger.TWO);

   private static Context approxContext = new Context(20,0);

   private static final int MAX_DIGITS = 15;

   ///////////////////////////////////////////////////////////////////////
   //////  Constructors / creaters                                   /////
   ///////////////////////////////////////////////////////////////////////

   public static Numeric fromInts(int n, int d) throws DivideByZeroError
   {
      return create(n, d, null, null);
   }

   /**
    * Equal nonzero terms give 1 and a zero denominator throws. A negative denominator moves its
    * sign to the numerator. The result is reduced, or becomes an integer.
    */
   public static Numeric create(int n, int d, NumericValue nBig, NumericValue dBig) throws DivideByZeroError
   {
      if (n == d && d != 0)
         return SmallInteger.ONE;

      if (d == 0)
         throw new DivideByZeroError();

      boolean negDenum = d < 0;
      if (negDenum)
      {
         d = -d;
         n = -n;
      }

      int factor = NumericValue.gcd3(n, d);
      // create(6, 3) has factor 3 == d and returns 2; create(0, 5) has factor 5 and returns 0.
      if (factor == d)
      {
         // The denominator divides the numerator without remainder
         return SmallInteger.valueOf(n / factor);
      }
      else if (factor == 1)
      {
         // After a sign flip the passed nBig and dBig keep their old signs, so new values are
         // built from n and d.
         if (negDenum)
         {
            return new RationalNumber(SmallInteger.valueOf(n), SmallInteger.valueOf(d));
         }
         else
         {
            if (nBig != null && dBig != null)
               return new RationalNumber(nBig, dBig);
            else
               return new RationalNumber(SmallInteger.valueOf(n), SmallInteger.valueOf(d));
         }
      }
      else
      {
         // Example: create(4, 6) reduces to fromNumbers(2, 3), which returns 2/3.
         return fromNumbers(SmallInteger.valueOf(n / factor), SmallInteger.valueOf(d / factor));
      }
   }

   public static Numeric fromNumbers(NumericValue n, NumericValue d) throws DivideByZeroError
   {
      try
      {
         // Both values must fit an int for this path. Otherwise the same rules run on BigIntegers.
         return create(n.toInt(), d.toInt(), n, d);
      }
      catch (NotAnIntegerException i)
      {
         BigInteger a = n.toBigInteger();
         BigInteger b = d.toBigInteger();
         if (b.signum() == -1)
         {
            b = b.abs();
            a = a.negate();
         }
         BigInteger g = a.gcd(b);
         // b is positive here, and g equals b when b divides a, including a zero numerator, since
         // gcd(0, b) is b.
         if (g.equals(b))
         {
            // Can divide with no remainder.
            return NumericValue.fromBigInteger(a.divide(g));
         }
         else if (!g.equals(BigIntegerValue.ONE))
         {
            // We can divide by a common factor
            return new RationalNumber(NumericValue.fromBigInteger(a.divide(g)), NumericValue.fromBigInteger(b.divide(g)));
         }
         else
         {
            // A factor of one, so no division
            return new RationalNumber(NumericValue.fromBigInteger(a), NumericValue.fromBigInteger(b));
         }
      }
   }

   private RationalNumber(NumericValue numer, NumericValue denom)
   {
      numerator = numer;
      denominator = denom;
   }

   /** Return this fraction's numerator, a pure integer. */
   public NumericValue getNumerator()
   {
      return numerator;
   }

   /** Return this fraction's denominator, a pure integer. */
   public NumericValue getDenominator()
   {
      return denominator;
   }

   public String toString()
   {
      if ((showDecimal || rawOutput))
      {
         String value;
         double dval = toDouble();
         // Infinite, NaN or zero appear when a term exceeds the double range or the quotient
         // underflows, so BigReal division is used instead.
         if (Double.isInfinite(dval) || Double.isNaN(dval) || dval == 0.0)
         {
            // Use BigReal to compute a more accurate number.
            BigReal n = BigReal.fromNumeric(numerator);
            BigReal d = BigReal.fromNumeric(denominator);
            value = DecimalNumber.formatDecimal(n.divide(d, approxContext));
         }
         else
         {
            value = Double.toString(dval);
         }

         value = value.replace('E', 'e');

         if (rawOutput)
            return value;

         // If the quotient can be represented exactly as a decimal
         // in the shown digits, say so.
         String approx = "approx.";
         int terminatingDigits = terminatingDigits(denominator);
         // For 1/8, terminatingDigits is 3 and "0.125" shows 3 decimals, so the text is 1/8
         // (exactly 0.125).
         if (terminatingDigits > 0 && terminatingDigits <= countSignificantDigits(value))
            approx = "exactly";

         return new StringBuffer().append(numerator.toString()).append("/").append(denominator.toString()).append(" (").append(approx).append(" ").append(value).append(")").toString();
      }

      return new StringBuffer().append(numerator.toString()).append("/").append(denominator.toString()).toString();
   }


   /**
    * Return the number of significant decimal digits after the decimal
    * point of <code>value</code>, adjusted by the negated exponent if it
    * is in scientific notation.
    *
    * @return the number of decimal digits, or 0 if there is no decimal
    * point, the string can't be parsed, or the total number of digits is
    * greater than MAX_DIGITS.
    */
   private static int countSignificantDigits(String value)
   {
      int dot = value.indexOf(".");
      if (dot == -1)
         return 0;

      int len = value.length();

      // Count integer digits.
      int i;
      int intDigits = 0;
      for (i = 0; i < dot; i++)
      {
         char c = value.charAt(i);
         if (c >= '0' && c <= '9')
            intDigits++;
      }

      // Start counting digits right of the dot
      i = dot + 1;
      int decimalDigits = 0;
      char c = 0;

      for (; i < len; i++)
      {
         c = value.charAt(i);
         if (c >= '0' && c <= '9')
            decimalDigits++;
         else
            break;
      }

      // Only digits after the dot: a plain decimal number.
      if (i >= len)
      {
         // More than MAX_DIGITS digits in all gives 0, so toString says approx.
         if (intDigits + decimalDigits > MAX_DIGITS)
            return 0;
         return decimalDigits;
      }

      if (c != 'e' && c != 'E')
         return 0;

      // Scientific notation.
      try
      {
         // A negative exponent adds decimals: "1.25e-5" shows 2 decimals plus 5, giving 7.
         int exp = -Integer.parseInt(value.substring(i + 1));

         if (intDigits + decimalDigits > MAX_DIGITS)
            return 0;

         return decimalDigits + exp;
      }
      catch (NumberFormatException e)
      {
         return 0;
      }
   }

   /**
    * Returns the number of decimal digits needed to write 1/n exactly,
    * which is the larger of the powers of 2 and 5 in n, or 0 if n has
    * any other prime factor.
    */
   private static int terminatingDigits(NumericValue n)
   {
      BigInteger b = n.toBigInteger();

      if (b.signum() == -1)
      {
         b = b.negate();
      }

      // For 40 = 2^3 * 5, three twos and one five give 3, and 1/40 is 0.025.
      int maxdigits = b.getLowestSetBit();
      if (maxdigits > 0)
      {
         b = b.shiftRight(maxdigits);
      }

      int digits2 = 0;
      while (b.mod(BigIntegerValue.FIVE).compareTo(BigIntegerValue.ZERO) == 0)
      {
         digits2++;
         b = b.divide(BigIntegerValue.FIVE);
      }

      // Only factors of 2 and 5 give a terminating decimal
      if (b.compareTo(BigIntegerValue.ONE) == 0)
      {
         return (maxdigits > digits2 ? maxdigits : digits2);
      }
      else
      {
         return 0;
      }
   }


   /**
    * Goes through fromNumbers, so the same sign and reduction rules apply; the reciprocal of 1/2
    * is the integer 2.
    */
   public Numeric reciprocal() throws DivideByZeroError
   {
      return fromNumbers(denominator, numerator);
   }

   public double toDouble()
   {
      double n = numerator.toDouble();
      double d = denominator.toDouble();

      double approx = n / d;

      return approx;
   }

   public DecimalNumber toFloat(Context context)
   {
      DecimalNumber numFloat = numerator.toFloat(context);
      DecimalNumber denomFloat = denominator.toFloat(context);

      return new DecimalNumber(RealMath.divideBig(numFloat.getDecimal(), denomFloat.getDecimal(), context));
   }


   public final boolean isInteger() {return false;}
   public final boolean isBigInteger() {return false;}
   public final boolean isSmallInteger() {return false;}
   public final boolean isRational() {return true;}
   public final boolean isDecimal() {return false;}
   public boolean isReal() {return true;}
   public boolean isComplex() {return false;}
   public boolean isInterval() {return false;}


   public int signum() {
      return numerator.signum();
   }

   public Numeric negate() {
      // The cast relies on the numerator's negate returning a NumericValue. The denominator is
      // kept as it is.
      return new RationalNumber((NumericValue)numerator.negate(), denominator);
   }

   public int hashCode()
   {
      // The or sets the sign bit, so every rational's hash is negative.
      return (numerator.hashCode() + denominator.hashCode()) | 0x80000000;
   }

   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (o instanceof RationalNumber)
      {
         RationalNumber n = (RationalNumber)o;
         if (n.numerator.equals(numerator) && n.denominator.equals(denominator))
         {
            return true;
         }
      }
      return false;
   }

   // Doesn't need object pooling/ reusability.
   public void reset() {}
   // Doesn't need object pooling/ reusability.
   public void release() {}

}
