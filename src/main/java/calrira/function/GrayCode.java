/*
 * Converts integers to and from their Gray code, using int arithmetic when the value fits and
 * BigInteger arithmetic otherwise, with a static pair for each width.
 */
package calrira.function;

import calrira.errors.NotAnIntegerException;
import calrira.interval.NumericValue;

import java.math.BigInteger;

/**
    A class that converts a number n to its Gray code equivalent and back.
*/

public class GrayCode {
    public static NumericValue grayCodeNumber(NumericValue n) {
        try {
            // When toInt throws NotAnIntegerException, the catch redoes the work on the BigInteger
            // form.
            return NumericValue.fromInt(grayCodeInt(n.toInt()));
        } catch (NotAnIntegerException nai) {
            return NumericValue.fromBigInteger
                (grayCodeBig(n.toBigInteger()));
        }
    }

    public static int grayCodeInt(int i) {
        // XOR with the value shifted right by one; for example 5 (101) ^ 2 (010) gives 7 (111).
        return i ^ (i >>> 1);
    }

    public static BigInteger grayCodeBig(BigInteger bi) {
        return bi.xor(bi.shiftRight(1));
    }

    public static NumericValue inverseGrayNumber(NumericValue n) {
        try {
            return NumericValue.fromInt(inverseGrayInt(n.toInt()));
        } catch (NotAnIntegerException nai) {
            return NumericValue.fromBigInteger
                (inverseGrayBig(n.toBigInteger()));
        }
    }

    public static int inverseGrayInt(int i) {
        int sh = i >>> 1;

        // Folds every right shift of the input into it; for 7, sh=3 gives 4, then sh=1 gives 5,
        // and sh=0 stops, undoing the example above.
        while (sh != 0) {
            i ^= sh;
            sh = sh >>> 1;
        }

        return i;
    }

    public static BigInteger inverseGrayBig(BigInteger n) {
        BigInteger sh = n.shiftRight(1);

        while (sh.bitLength() != 0) {
            n = n.xor(sh);
            sh = sh.shiftRight(1);
        }

        return n;
    }

}
