/*
 * Wraps a BigInteger as an integer numeric value. Each narrowing conversion checks the value
 * against the matching BigInteger bounds and throws the shared NotAnIntegerException instance when
 * it does not fit. Decimal output goes through BigIntegerFormatter, while equality and hashing
 * delegate to the wrapped number. The public constants serve both as those range bounds and as a
 * cache that smallValue returns for common small numbers.
 */
package calrira.interval;

import java.math.BigInteger;
import calrira.errors.NotAnIntegerException;

/**
 * Integer value wrapping an arbitrary-precision BigInteger.
 *
 * @see NumericValue
 */
public final class BigIntegerValue extends NumericValue
{

   ///////////////////////////////////////////////////////////////////////
   //////           Cached BigInteger instances                      /////
   ///////////////////////////////////////////////////////////////////////
   public static final BigInteger ZERO     = BigInteger.valueOf(0);
   public static final BigInteger ONE      = BigInteger.valueOf(1);
   public static final BigInteger TWO      = BigInteger.valueOf(2);
   public static final BigInteger THREE    = BigInteger.valueOf(3);
   public static final BigInteger FOUR     = BigInteger.valueOf(4);
   public static final BigInteger FIVE     = BigInteger.valueOf(5);
   public static final BigInteger SEVEN    = BigInteger.valueOf(7);
   public static final BigInteger EIGHT    = BigInteger.valueOf(8);
   public static final BigInteger ELEVEN   = BigInteger.valueOf(11);
   public static final BigInteger THIRTEEN = BigInteger.valueOf(13);
   public static final BigInteger SEVENTEEN = BigInteger.valueOf(17);

   public static final BigInteger LONG_MAX  = BigInteger.valueOf(Long.MAX_VALUE);
   public static final BigInteger LONG_MIN  = BigInteger.valueOf(Long.MIN_VALUE);

   public static final BigInteger INT_MAX   = BigInteger.valueOf(Integer.MAX_VALUE);
   public static final BigInteger INT_MIN   = BigInteger.valueOf(Integer.MIN_VALUE);
   
   public static final BigInteger SHORT_MAX = BigInteger.valueOf(Short.MAX_VALUE);
   public static final BigInteger SHORT_MIN = BigInteger.valueOf(Short.MIN_VALUE);

   public static final BigInteger BYTE_MAX = BigInteger.valueOf(Byte.MAX_VALUE);
   public static final BigInteger BYTE_MIN = BigInteger.valueOf(Byte.MIN_VALUE);


   /**
    * The wrapped number. Only the constructors assign it, so an instance never changes after it is
    * built.
    */
   private BigInteger value;
   
   BigIntegerValue(BigInteger value) {
       this.value = value;
   }

   /**
    * Returns the shared constant for 0 to 5, 7, 8, 11, 13 and 17, and a new BigInteger.valueOf(i)
    * for any other input, including 6, 9 and 10.
    */
   public static BigInteger smallValue(int i) {
       switch (i) {
       case 0 : return ZERO;
       case 1 : return ONE;
       case 2 : return TWO;
       case 3 : return THREE;
       case 4 : return FOUR;
       case 5 : return FIVE;
       case 7 : return SEVEN;
       case 8 : return EIGHT;
       case 11 : return ELEVEN;
       case 13 : return THIRTEEN;
       case 17 : return SEVENTEEN;
       default: return BigInteger.valueOf(i);
       }
   }

    BigIntegerValue(long l) {
        value = BigInteger.valueOf(l);
    }

   public BigInteger toBigInteger() {
       return value;
   }

   public long toLong() throws NotAnIntegerException {
       // BigInteger.compareTo returns only -1, 0 or 1, so testing for 1 means strictly above
       // Long.MAX_VALUE and testing for -1 means strictly below Long.MIN_VALUE.
       if (value.compareTo(LONG_MAX) == 1) {
           throw NotAnIntegerException.INSTANCE;
       }
       if (value.compareTo(LONG_MIN) == -1) {
           throw NotAnIntegerException.INSTANCE;
       }
       // Both checks have passed, so longValue keeps the whole value instead of returning only its
       // low 64 bits.
       return value.longValue();
   }

   public int toInt() throws NotAnIntegerException {
       if (value.compareTo(INT_MAX) == 1) {
           throw NotAnIntegerException.INSTANCE;
       }
       if (value.compareTo(INT_MIN) == -1) {
           throw NotAnIntegerException.INSTANCE;
       }
       return value.intValue();
   }
      
   public short toShort() throws NotAnIntegerException {
       if (value.compareTo(SHORT_MAX) == 1) {
           throw NotAnIntegerException.INSTANCE;
       }
       if (value.compareTo(SHORT_MIN) == -1) {
           throw NotAnIntegerException.INSTANCE;
       }
       // Within the short range intValue is exact and the cast loses nothing; for example, -32768
       // passes both checks and casts unchanged.
       return (short)value.intValue();
   }

   public byte toByte() throws NotAnIntegerException {
       if (value.compareTo(BYTE_MAX) == 1) {
           throw NotAnIntegerException.INSTANCE;
       }
       if (value.compareTo(BYTE_MIN) == -1) {
           throw NotAnIntegerException.INSTANCE;
       }
       return (byte)value.intValue();
   }

   public String toString() {
    return BigIntegerFormatter.toDecimalString(value);
   }

   public String toRadixString(int radix) {
       // Radix 10 goes through toString so that decimal output uses the same formatter; other
       // radixes use BigInteger's own conversion.
       if (radix == 10)
           return toString();

       return value.toString(radix);
   }

   public double toDouble() { return value.doubleValue(); }
   
   /**
    * The conversion from the integer is exact, and the context argument is ignored.
    */
   public DecimalNumber toFloat(Context context) {return new DecimalNumber(value); }

   public final boolean isBigInteger() {return true;}
   public final boolean isSmallInteger() {return false;}

   public int signum() {
     return value.signum();
   }

   public Numeric negate() {
        // fromBigInteger picks the smallest fitting form, so negating 2147483648 gives
        // -2147483648, which fits an int and comes back as a SmallInteger rather than a
        // BigIntegerValue.
        return fromBigInteger(value.negate());
   }
   
   public int intValueExact() throws NotAnIntegerException {
    // Uses the same inclusive range as toInt, written as a single test.
    if ((value.compareTo(INT_MAX) <= 0) && (value.compareTo(INT_MIN) >= 0))
       return value.intValue();
    else
        throw NotAnIntegerException.INSTANCE;
   }

   public int hashCode()
   {
      // Hashes the wrapped number, which keeps the hash consistent with equals.
      return value.hashCode();
   }

   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      // Only another BigIntegerValue can compare equal, so a SmallInteger holding the same number
      // is not equal here.
      if (o instanceof BigIntegerValue)
      {
         BigIntegerValue n = (BigIntegerValue)o;
         if (n.value.equals(value))
         {
            return true;
         }
      }
      return false;
   }

   // Doesn't need object pooling/ resusability.
   public void reset() {}
   // Doesn't need object pooling/ resusability.
   public void release() {}

}
