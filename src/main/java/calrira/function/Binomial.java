/*
 * Computes binomial coefficients C(n, k) exactly, first in long arithmetic and then in BigInteger
 * arithmetic when a product would overflow or the inputs are not integers that fit an int. When
 * the long loop stops early, it hands its partial product, the remaining n and the next divisor to
 * binomialLoop, so the work continues where it stopped.
 */
package calrira.function;

import calrira.errors.NotAnIntegerException;
import calrira.interval.NumericValue;
import calrira.interval.SmallInteger;

import java.math.BigInteger;

public class Binomial
{
    public static NumericValue binomial( NumericValue n, NumericValue k )
    {
        int nInt;
        int kInt;

        try {
            nInt = n.toInt();
            kInt = k.toInt();

            return binomialLong(nInt, kInt);
        } catch (NotAnIntegerException notInt) {
        	// Inputs that toInt rejects are converted to BigInteger and computed entirely in
        	// BigInteger arithmetic.
        	return NumericValue.fromBigInteger(binomialBig(n.toBigInteger(), k.toBigInteger()));
        }
    }

    public static NumericValue binomialLong(int n, int k)
    {
        if (n < k)
            return SmallInteger.ZERO;

        {
            // Take advantage of symmetry
            int nm = n - k;
            if (nm < k)
                k = nm;
        }

        long total = 1;

        // Each divide is exact because the product of i consecutive integers is divisible by i!.
        // For example, C(5,2): 1*5/1 = 5, then 5*4/2 = 10.
        for (int i = 1; i <= k; i++) {
            total *= n;
            n--;
            total /= i;

            // Here n is already decremented and is the next multiplier, so this check catches an
            // overflow before the multiplication happens.
            if (Long.MAX_VALUE / total < n) {
                // total is about to overflow, so exit this loop and move into the
                // BigInteger loop.
                BigInteger biNe = BigInteger.valueOf(n);
                BigInteger biKe = BigInteger.valueOf(k);
                BigInteger biToe = BigInteger.valueOf(total);
                // Step i is already finished, so the BigInteger loop resumes at divisor i+1.
                BigInteger biExe = BigInteger.valueOf(i + 1);
                return NumericValue.fromBigInteger(binomialLoop(biNe, biKe, biToe, biExe));
            }
        }
        
        return NumericValue.fromLong(total);
    }

    public static BigInteger binomialBig(BigInteger n, BigInteger k)
    {
        if (n.compareTo(k) < 0)
            return BigInteger.ZERO;

        {
            // Take advantage of symmetry
            BigInteger nm = n.subtract(k);
            if (nm.compareTo(k) < 0)
                k = nm;
        }

        BigInteger total = BigInteger.ONE;
        
        BigInteger bigi  = BigInteger.ONE;

        return binomialLoop(n, k, total, bigi);
    }

    private static BigInteger binomialLoop(BigInteger n, BigInteger k, BigInteger total, BigInteger start)
    {
        for (BigInteger bigi = start; bigi.compareTo(k) <= 0; bigi = bigi.add(BigInteger.ONE)) {
            total = total.multiply(n);
            n = n.subtract(BigInteger.ONE);
            total = total.divide(bigi);
        }
        
        return total;
    }
}
