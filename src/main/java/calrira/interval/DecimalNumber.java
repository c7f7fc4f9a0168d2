/*
 * Wraps a BigReal as an inexact decimal value; rounding and negation return new instances and
 * leave the wrapped decimal unchanged. toString formats through a static mode that all instances
 * share and that setFormatMode switches between 1 and 2. Plain output without an exponent then has
 * its trailing zeros trimmed, or gains a trailing dot.
 */
package calrira.interval;

import java.math.BigInteger;

/**
 * DecimalNumber represents an inexact number with an unlimited number
 * of digits.
 *
 * @see Numeric
 */
public final class DecimalNumber implements Numeric
{

   private BigReal decimal;
   /**
    * Shared by every instance and by formatDecimal, and passed to BigReal.format as its fifth
    * argument. It is 1 by default and 2 after setFormatMode(true).
    */
   private  static int formatMode = 1;

   ///////////////////////////////////////////////////////////////////////
   //////  Constructors / creaters                                   /////
   ///////////////////////////////////////////////////////////////////////

   public DecimalNumber(String s) { decimal = new BigReal(s); }
   public DecimalNumber(double n) { decimal = new BigReal(n); }
   public DecimalNumber(BigReal r) { decimal = r;  }
   public DecimalNumber(int i) { decimal = new BigReal(i);  }
   public DecimalNumber(BigInteger i) {decimal = new BigReal(i); }

   /**
    * Return the BigReal representing the raw arbitrary precision decimal.
    */
   public BigReal getDecimal() { return decimal; }


   ///////////////////////////////////////////////////////////////////////
   //////               String conversions, parsing                  /////
   ///////////////////////////////////////////////////////////////////////
   public String toString()
   {
      return formatDecimal(decimal);
   }

   public static String formatDecimal(BigReal decimal) {
      String s = decimal.format(-1, -1, -1, 6, formatMode, 4);
      
      // Strings with an exponent are returned unchanged.
      int i = s.indexOf(".");
      boolean nodot = (i == -1);
      
      // The search starts just after the dot; when there is no dot, i is -1, so the search covers
      // the whole string.
      if (s.indexOf('E', i+1) != -1) {
         return s;
      }

      if (s.indexOf('e', i+1) != -1) {
         return s;
      }

      // A string with no dot and no exponent gets a dot appended, so 12 prints as "12.".
      if (nodot) {
         return s + ".";
      }

      // Strip trailing zeros, but keep the first digit after the dot.
      int len = s.length();
      // i starts at the first digit after the dot and moves only to later nonzero digits, so that
      // first digit is always kept: 1.2500 becomes 1.25 and 3.000 becomes 3.0.
      i += 1;
      for (int j = i; j < len; j++) {
         char c = s.charAt(j);
         if (c != '0') {
            i = j;
         }
      }

      // If the dot is the last character, i equals len and the string is returned unchanged.
      if (i <= len-1) {
         s = s.substring(0, i+1);
      }

      return s;
   }
   
   public DecimalNumber round(Context context)
   {
     // Rounds with BigReal's default rounding under the given context and wraps the result in a
     // new instance.
     return new DecimalNumber(decimal.round(BigReal.DEFAULT_ROUNDING, context));
   }

   public double toDouble()
   {
      return decimal.doubleValue();
   }

   // Already a decimal, so we can always return this.
   public DecimalNumber toFloat(Context context) {return this;}

   ///////////////////////////////////////////////////////////////////////
   //////  Additional functions from Numeric                         /////
   ///////////////////////////////////////////////////////////////////////
   public int signum() { return decimal.signum(); }

   public Numeric negate()
   {
      return new DecimalNumber(decimal.negate());
   }

   public final boolean isInteger() {return false;}
   public final boolean isBigInteger() {return false;}
   public final boolean isSmallInteger() {return false;}
   public final boolean isRational() {return false;}
   public final boolean isDecimal() {return true;}
   public final boolean isReal() {return true;}
   public boolean isComplex() {return false;}
   public boolean isInterval() {return false;}

   public int hashCode()
   {
      return decimal.hashCode();
   }

   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      // Only another DecimalNumber can compare equal; the comparison is left to BigReal.equals.
      if (o instanceof DecimalNumber)
      {
         DecimalNumber d = (DecimalNumber)o;
         if (d.decimal.equals(decimal))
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
   
   public static void setFormatMode(boolean engg) {
      if (engg == true) {
         formatMode = 2;
      } else {
         formatMode = 1;
      }
   }

}
