package calrira.function;

import calrira.errors.NotAnIntegerException;
import calrira.interval.NumericMath;
import calrira.interval.NumericValue;
import calrira.interval.SmallInteger;

import java.util.Vector;

/**
 * Computes a sequence of numbers, caching the values already computed.
 */

public class CachedSequence {

	/**
	 * Shared by all callers. results[0] is 1, and count always equals results.size().
	 */
	private static Vector values = new Vector();
	private static int sign = 1;
	private static Vector results = new Vector();
	private static int count = 1;
	private static NumericValue current = NumericValue.fromInt(0);

	static {
		results.addElement(SmallInteger.ONE);
	}

	/**
	 * Returns the nth value of the sequence, computed by a signed recurrence
	 * over the generalized pentagonal numbers.
	 */
	public static synchronized NumericValue valueAt(int n) throws NotAnIntegerException {
		NumericValue accum = SmallInteger.ZERO;

		// See if we have values already cached to avoid calculation.
		if (results.size() - 1 >= n) {
			// Cached values are returned without recomputation.
			return (NumericValue) results.elementAt(n);
		}

		// Populate the cache to nth position
		extend(NumericValue.fromInt(n));

		int size = values.size();
		// Each new value is the signed sum of earlier values at offsets given by values. For
		// example, valueAt(5) = r4 + r3 - r0 = 5 + 3 - 1 = 7.
		for (int j=results.size(); j <= n ; j++) {
			accum = SmallInteger.ZERO;
			for (int k=0; k < size; k++ ) {
				NumericValue v = (NumericValue) values.elementAt(k);
				NumericValue i = NumericValue.fromInt(count);
				// values increase, so the first offset past the current index ends the sum.
				if (NumericValue.compare(NumericMath.subtractReal(i,v),SmallInteger.ZERO) < 0) {
					break;
				}
				// k%4/2 gives signs +, +, -, - repeating.
				accum = NumericMath.addReal(accum,NumericMath.multiplyReal(NumericValue.fromInt((k%4/2==0) ? 1 : -1),(NumericValue)results.elementAt(NumericMath.subtractReal(i,v).toInt())));
			}
			results.addElement(accum);
			count++;
		}

		// The last value computed is the value at n.
		return accum;
	}

	private static void extend(NumericValue n) {
		synchronized (values) {
			while (NumericValue.compare(current,n) < 0) {
				NumericValue s = NumericValue.fromInt(sign);
				// k(3k-1)/2 for k = 1, -1, 2, -2, ... gives 1, 2, 5, 7, 12, 15. The loop stops
				// once the last value reaches n.
				current = NumericMath.divideReal(NumericMath.multiplyReal(s,NumericMath.subtractReal(NumericMath.multiplyReal(SmallInteger.THREE,s),SmallInteger.ONE)),SmallInteger.TWO);
				values.addElement(current);
				if (sign < 0) {
					sign = -sign+1;
				}
				else
					sign = -sign;
			}
		}
	}

	/**
	 * For testing only.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(valueAt(1000));
			System.out.println(valueAt(5000));
			System.out.println(valueAt(6000));
			System.out.println(valueAt(5000));
			System.out.println(valueAt(10000));
			System.out.println(valueAt(10000));
		} catch (NotAnIntegerException nai) { }
	}
}
