package calrira.function;

import calrira.expr.ArgumentException;
import calrira.interval.BigIntegerValue;
import calrira.interval.NumericValue;

import java.math.BigInteger;

/**
 * Routines to calculate Jacobi symbols.
 */

public class JacobiSymbol {

	/**
	 * Calculates the Jacobi symbol for two numeric values.
	 */
	public static int jacobiSymbolOfNumbers(NumericValue a, NumericValue n) throws ArgumentException {
		// Try to unbox.  If it's a large integer, we'll have to do it by
		// hand with BigIntegers.
		try {
			// If either value does not fit in an int, toInt throws and both are recomputed as
			// BigIntegers.
			return jacobiSymbol(a.toInt(), n.toInt());
		} catch (calrira.errors.NotAnIntegerException mie) { 
			// One value was a BigInteger.
			return jacobiSymbolBig(a.toBigInteger(), n.toBigInteger());
		}
	}

	/**
	 * Calculates the Jacobi symbol for a and n.
	 *
	 * @param a an integer.
	 * @param n a positive, odd integer.
	 * @return The Jacobi symbol for a and n
	 */
	public static int jacobiSymbol(int a, int n) throws ArgumentException {
		int temp;
		int t = 1;

		// n must be positive and odd; zero, negative or even n throws.
		if ((n <= 0) || ((n&1)!=1)) {
			throw new ArgumentException("Second argument to JacobiSymbol[a,n] must be a positive, odd integer.  Value was "+n, null);
		}

		// Special case: a should be nonnegative.
		a = a % n;
		// Java's % keeps the dividend's sign, so -3 % 7 = -3 and becomes 4.
		if (a < 0) a += n;

		while (a != 0) {
			// Each factor of 2 removed flips the sign when n mod 8 is 3 or 5.
			while ((a & 1) == 0) {  // stop when a is odd (a%2 = 1)
				 a = a/2;
				int r = n%8;
				if ((r==3) || (r==5)) {
					t = -t;
				}
			}
			// Swapping uses reciprocity: the sign flips only when both values are 3 mod 4.
			temp = a; a = n; n = temp;
			if (((a % 4) == 3) && ((n%4) == 3))
				t = -t;
			a = a % n;
		}

		// The loop leaves the gcd in n, so common factors give 0. For example, (2/7) gives 1 and
		// (3/9) gives 0.
		if (n == 1)
			return t;
		else
			return 0;
	}

	/**
	 * Calculates the Jacobi symbol for a and n which are BigIntegers.
	 * See jacobiSymbol(int,int) for details.
	 *
	 * @param a an integer.
	 * @param n a positive, odd integer.
	 * @return The Jacobi symbol for a and n
	 */
	public static int jacobiSymbolBig(BigInteger a, BigInteger n) throws ArgumentException {
		BigInteger temp;
		int t = 1;

		if ((n.compareTo(BigIntegerValue.ZERO) <= 0) || (!n.testBit(0))) {
			throw new ArgumentException("Second argument to JacobiSymbol[a,n] must be a positive, odd integer.  Value was "+n, null);
		}

		// Special case: a should be nonnegative.
		a = a.mod(n);

		while (a.compareTo(BigIntegerValue.ZERO) != 0) {
			while (! a.testBit(0)) {  // stop when a is odd
				 a = a.shiftRight(1);
				int r = n.mod(BigIntegerValue.EIGHT).intValue();
				if ((r==3) || (r==5)) {
					t = -t;
				}
			}
			temp = a; a = n; n = temp;
			if ((a.mod(BigIntegerValue.FOUR).compareTo(BigIntegerValue.THREE) == 0) && 
				(n.mod(BigIntegerValue.FOUR).compareTo(BigIntegerValue.THREE) == 0))
				t = -t;
			a = a.mod(n);
		}

		if (n.compareTo(BigIntegerValue.ONE) == 0)
			return t;
		else
			return 0;
	}



}
