package calrira.interval;

import java.math.BigInteger;

/**
 * This class is a small utility that converts a base 10 number written
 * in Devanagari digits into its numeric value.
 * 
 */
public class DevanagariNumberParser {
  /** 10, the base, as a BigInteger */
  private static final BigInteger TEN = BigInteger.valueOf(10);

  /** The base Unicode character wherein the number is encoded.  This is
   *  Devanagari zero, placed for clarity here. */
  public static final char DEVANAGARI_ZERO = 0x0966;

  /**
   * This takes a string consisting of digits in the Devanagari range
   * and converts into to a numeric value.
   * 
   * @param s
   *          the String containing Devanagari digits.
   */
  public static NumericValue parse(String s) {
  	// Nine digits reach at most 999,999,999, which fits in an int. From ten digits on the value
  	// can overflow an int, so BigInteger is used.
  	if (s.length() >= 10)
  		return NumericValue.fromBigInteger(parseBig(s));
  	else
  		return NumericValue.fromInt(parseSmall(s));
  }

  /**
   * This method calculates the value of this string as an int.
   * 
   * @param s
   *          the string of Devanagari digits
   */
  private static int parseSmall(String s) {
    int length = s.length();

    int result = 0;
    for (int i = 0; i < length; i++) {
      // Each character's offset from U+0966 is taken as its digit, and characters are not checked.
      // U+0967 followed by U+0968 gives 12, and an empty string gives 0.
      result = result * 10 + (s.charAt(i) - 0x966);
    }

    return result;
  }
  


  /**
   * This method calculates the value of this string as a BigInteger.
   * 
   * @param s
   *          the string of Devanagari digits
   */
  private static BigInteger parseBig(String s) {
    int length = s.length();

    BigInteger result = BigInteger.ZERO;
    for (int i = 0; i < length; i++) {
      result = result.multiply(TEN).add(BigInteger.valueOf(s.charAt(i) - 0x966));
    }

    return result;
  }
}
