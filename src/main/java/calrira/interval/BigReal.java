/*
 * Holds an immutable ICU BigDecimal and offers arithmetic in which every step that can lose digits
 * is rounded once by ICU under the MathContext of the passed Context. Every operation returns a
 * new BigReal and leaves the receiver unchanged, so values can be shared freely. round can swap in
 * another rounding mode through Context.withRounding while keeping the digits and form.
 * Comparisons and conversions read the wrapped value directly and take no context.
 */
package calrira.interval;

import java.math.BigInteger;

import com.ibm.icu.math.BigDecimal;
import com.ibm.icu.math.MathContext;

/**
 * BigReal is the raw arbitrary precision decimal behind DecimalNumber.
 * It wraps an ICU BigDecimal; every operation that can lose digits takes
 * a Context that says how many digits to keep and how to round.
 *
 * @see DecimalNumber
 * @see Context
 */
public final class BigReal
{
   /**
    * Passed to round to keep the rounding mode of the context itself, so
    * interval bounds round outward with the floor and ceiling contexts.
    */
   public static final int DEFAULT_ROUNDING = -1;

   /**
    * The scale passed to scaleBy to get a whole number.
    */
   public static final int ROUNDING_SCALE = 0;

   /**
    * Final and never reassigned; equals, hashCode and compare all read it, each with different
    * rules about scale.
    */
   private final BigDecimal value;

   ///////////////////////////////////////////////////////////////////////
   //////  Constructors / creaters                                   /////
   ///////////////////////////////////////////////////////////////////////

   /**
    * Parses a decimal string such as "1.5" or "2.5e-3". Throws
    * NumberFormatException for anything else.
    */
   public BigReal(String s) { value = new BigDecimal(s); }

   /**
    * Takes the shortest decimal that reads back as the double, so 0.1
    * stays 0.1. Throws NumberFormatException for an infinite or NaN value.
    */
   public BigReal(double d) { value = BigDecimal.valueOf(d); }

   /**
    * Exact: an int or BigInteger converts without rounding, so these constructors take no Context.
    */
   public BigReal(int i) { value = new BigDecimal(i); }

   public BigReal(BigInteger i) { value = new BigDecimal(i); }

   /**
    * Wraps an ICU result as it is; every operation below uses it to hand back a fresh BigReal.
    */
   private BigReal(BigDecimal d) { value = d; }

   /**
    * Returns the exact decimal value of an integer value.
    */
   public static BigReal fromNumeric(NumericValue n)
   {
      // Exact, because the value goes through a BigInteger; the result has no fraction digits.
      return new BigReal(n.toBigInteger());
   }

   ///////////////////////////////////////////////////////////////////////
   //////  Arithmetic                                                /////
   ///////////////////////////////////////////////////////////////////////

   public BigReal add(BigReal b, Context ctx)
   {
      // The sum is rounded only once, to the digits and mode of ctx, not after each intermediate
      // step.
      return new BigReal(value.add(b.value, ctx.mathContext));
   }

   public BigReal subtract(BigReal b, Context ctx)
   {
      return new BigReal(value.subtract(b.value, ctx.mathContext));
   }

   public BigReal multiply(BigReal b, Context ctx)
   {
      return new BigReal(value.multiply(b.value, ctx.mathContext));
   }

   /**
    * Throws ArithmeticException when b is zero.
    */
   public BigReal divide(BigReal b, Context ctx)
   {
      // The quotient is rounded to the context digits, so 1 divided by 3 with 9 digits gives
      // 0.333333333.
      return new BigReal(value.divide(b.value, ctx.mathContext));
   }

   /**
    * Raises this value to a whole-number power. Throws ArithmeticException
    * when the exponent is not a whole number or has more digits than the
    * context.
    */
   public BigReal power(BigReal n, Context ctx)
   {
      return new BigReal(value.pow(n.value, ctx.mathContext));
   }

   /**
    * Rounds this value to the digits of ctx with the passed rounding mode,
    * or with the mode of ctx when DEFAULT_ROUNDING is passed.
    */
   public BigReal round(int rounding, Context ctx)
   {
      // ICU plus returns the value rounded under the given MathContext, so this is a pure rounding
      // step.
      if (rounding == DEFAULT_ROUNDING)
         return new BigReal(value.plus(ctx.mathContext));
      // Example: 2.345 with 3 digits gives 2.34 under ROUND_FLOOR (3) and 2.35 under ROUND_CEILING
      // (2).
      return new BigReal(value.plus(ctx.withRounding(rounding)));
   }

   /**
    * Returns this value with scale digits after the point, rounded toward
    * negative infinity; scaleBy(ROUNDING_SCALE) is the floor as a whole number.
    */
   public BigReal scaleBy(int scale)
   {
      // Floor rounding means -2.5 with scale 0 gives -3 and 2.5 gives 2, whereas integerPart
      // truncates -2.5 to -2.
      return new BigReal(value.setScale(scale, MathContext.ROUND_FLOOR));
   }

   public BigReal negate()
   {
      return new BigReal(value.negate());
   }

   public int signum()
   {
      return value.signum();
   }

   /**
    * Compares the values: -1, 0 or 1.
    */
   public int compare(BigReal b)
   {
      // Compares numeric values only, so 1.0 and 1.00 give 0 here even though equals treats them
      // as different.
      return value.compareTo(b.value);
   }

   ///////////////////////////////////////////////////////////////////////
   //////  Conversions                                               /////
   ///////////////////////////////////////////////////////////////////////

   public double doubleValue()
   {
      return value.doubleValue();
   }

   public double toDouble()
   {
      return value.doubleValue();
   }

   /**
    * Throws ArithmeticException when there is a fractional part or the
    * value does not fit a long.
    */
   public long longValueExact()
   {
      return value.longValueExact();
   }

   /**
    * The whole part, with the fraction dropped (truncated toward zero).
    */
   public BigInteger integerPart()
   {
      return value.toBigInteger();
   }

   /**
    * Same as integerPart: truncation toward zero, so -2.7 gives -2.
    */
   public BigInteger toBigInteger()
   {
      return value.toBigInteger();
   }

   /**
    * Throws ArithmeticException when there is a fractional part.
    */
   public BigInteger toBigIntegerExact()
   {
      return value.toBigIntegerExact();
   }

   /**
    * Lays the value out as BigDecimal.format does: digits before and after
    * the point, exponent places, the digits that trigger exponential form,
    * the exponent form and the rounding mode; -1 means as needed.
    */
   public String format(int before, int after, int explaces, int exdigits, int exform, int exround)
   {
      return value.format(before, after, explaces, exdigits, exform, exround);
   }

   public String toString()
   {
      return value.toString();
   }

   public int hashCode()
   {
      // Reads the same ICU value as equals, so BigReals that are equal also hash alike.
      return value.hashCode();
   }

   public boolean equals(Object o)
   {
      // ICU equality needs the same digits and scale, so 1.0 and 1.00 are unequal here even though
      // compare returns 0 for them.
      return (o instanceof BigReal) && ((BigReal)o).value.equals(value);
   }
}
