/*
 * Multiplies n by (1 - 1/p) for the first component p of each term Factorizer.factor(n) yields;
 * with no terms the result is n.
 */
package calrira.function;

import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.NumericValue;
import calrira.interval.RealValue;
import calrira.interval.SmallInteger;

import java.util.Enumeration;

/**
 * Computes n * (1 - 1/p1) * (1 - 1/p2) * ... over the factors p of n.
 */

public class ProductBuilder {

	public static RealValue buildProduct(NumericValue n) throws NumericException {
		RealValue v = n;

		for (Enumeration e = Factorizer.factor(n).elements(); e.hasMoreElements(); ) {
			TermList.Term t = (TermList.Term) e.nextElement();
			NumericValue p = t.first();
			// For example, p = 2 contributes 1/2, halving the running product.
			RealValue m = NumericMath.subtract4(SmallInteger.ONE,NumericMath.divide3(SmallInteger.ONE,p));
			v = NumericMath.multiply3(v,m);
		}
		return v;
	}
}
