/*
 * Factors integers and tests primality in BigInteger arithmetic. factor first divides out 2 and
 * then the odd numbers up to TRIAL_LIMIT, stopping early once the divisor's square exceeds the
 * remainder. Any remainder above 1 goes to splitLarge, which recurses through isPrime and rho
 * until every piece is prime. isPrime screens n against the six bases and runs a strong
 * pseudoprime test for each. It adds BigInteger.isProbablePrime only at or above
 * DETERMINISTIC_LIMIT, and nextPrime steps through candidates with the same isPrime.
 */
package calrira.function;

import calrira.expr.Expression;
import calrira.interval.BigIntegerValue;
import calrira.interval.NumericValue;

import java.math.BigInteger;

/**
 * Factors integers into primes and tests integers for primality.
 */
public class Factorizer {

	private Factorizer() {}

	/**
	 * The bases of the strong pseudoprime tests in isPrime.  Together they
	 * decide every number below DETERMINISTIC_LIMIT exactly.
	 */
	private static final BigInteger[] BASES = {
		BigIntegerValue.TWO, BigIntegerValue.THREE, BigIntegerValue.FIVE,
		BigIntegerValue.SEVEN, BigIntegerValue.ELEVEN, BigIntegerValue.THIRTEEN
	};

	/**
	 * isPrime compares against this bound only after all six base tests have passed.
	 */
	private static final BigInteger DETERMINISTIC_LIMIT =
		new BigInteger("3474749660383");

	/** Trial division is used for factors up to this bound. */
	private static final int TRIAL_LIMIT = 10000;

	/**
	 * Returns the prime factors of n as [prime, exponent] pairs in
	 * ascending order, for example [[2, 2], [3, 1]] for 12.
	 */
	public static Expression factorize(NumericValue n) {
		return factor(n).toExpression();
	}

	/**
	 * Returns the prime factors of n with their multiplicities.  n must be
	 * positive; 1 has no factors.
	 */
	public static TermList factor(NumericValue n) {
		TermList terms = new TermList();
		// Zero and negative values leave the loop at once, since 4 already exceeds them, so they
		// give an empty list just as 1 does.
		BigInteger rest = n.toBigInteger();

		// Trial division by 2 and then by odd numbers.
		BigInteger d = BigIntegerValue.TWO;
		// i runs 2, 3, 5, 7, 9 and so on; odd composites never divide, because their prime factors
		// were removed earlier. Example 12: i=2 divides twice leaving 3, then 9 > 3 breaks, and
		// splitLarge adds 3, giving [2,2], [3,1].
		for (int i = 2; i <= TRIAL_LIMIT; i = (i == 2) ? 3 : i + 2) {
			d = BigInteger.valueOf(i);
			// Once d*d exceeds the remainder, the remainder is 1 or a prime, so further division
			// would find nothing.
			if (d.multiply(d).compareTo(rest) > 0)
				break;

			int count = 0;
			while (rest.mod(d).signum() == 0) {
				rest = rest.divide(d);
				count++;
			}
			if (count > 0)
				terms.addTerm(NumericValue.fromBigInteger(d), count);
		}

		// Reached with a leftover prime, or after the loop ran past TRIAL_LIMIT with a remainder
		// whose factors all exceed that bound.
		if (rest.compareTo(BigInteger.ONE) > 0)
			splitLarge(rest, terms);

		return terms;
	}

	/**
	 * Adds the prime factors of m, which has no factor below the trial
	 * division bound, splitting it with Pollard's rho method.
	 */
	private static void splitLarge(BigInteger m, TermList terms) {
		if (m.compareTo(BigInteger.ONE) == 0)
			return;

		// A prime piece is added whole; only composites go to rho, whose loop relies on m being
		// composite.
		if (isPrime(m)) {
			terms.addTerm(NumericValue.fromBigInteger(m), 1);
			return;
		}

		// f lies strictly between 1 and m, so both recursive calls work on smaller values and each
		// branch ends at a prime.
		BigInteger f = rho(m);
		splitLarge(f, terms);
		splitLarge(m.divide(f), terms);
	}

	/** Finds a nontrivial factor of the composite m. */
	private static BigInteger rho(BigInteger m) {
		BigInteger c = BigInteger.ONE;
		while (true) {
			BigInteger x = BigIntegerValue.TWO;
			BigInteger y = x;
			BigInteger g = BigInteger.ONE;
			while (g.compareTo(BigInteger.ONE) == 0) {
				// Floyd cycle search on x -> x^2 + c mod m: x takes one step and y two. Once the
				// sequence repeats modulo some prime factor p of m, the gcd of their difference
				// with m is a multiple of p.
				x = x.multiply(x).add(c).mod(m);
				y = y.multiply(y).add(c).mod(m);
				y = y.multiply(y).add(c).mod(m);
				g = x.subtract(y).abs().gcd(m);
			}
			// g equals m when x and y met modulo m itself, which yields no factor.
			if (g.compareTo(m) != 0)
				return g;

			// The sequence cycled without a factor; try another constant.
			c = c.add(BigInteger.ONE);
		}
	}

	/** Returns true if n is prime. */
	public static boolean isPrime(NumericValue n) {
		return isPrime(n.toBigInteger());
	}

	private static boolean isPrime(BigInteger n) {
		if (n.compareTo(BigIntegerValue.TWO) < 0)
			return false;

		// Settles the bases and their multiples here, so 9 returns false. Every later strong test
		// therefore has a base that does not divide n.
		for (int i = 0; i < BASES.length; i++) {
			if (n.equals(BASES[i]))
				return true;
			if (n.mod(BASES[i]).signum() == 0)
				return false;
		}

		for (int i = 0; i < BASES.length; i++)
			if (!isStrongPseudoprime(n, BASES[i]))
				return false;

		// Example 17: no base divides it, all six strong tests pass and 17 is below the bound, so
		// it is prime without the probabilistic check.
		if (n.compareTo(DETERMINISTIC_LIMIT) < 0)
			return true;

		return n.isProbablePrime(100);
	}

	/**
	 * Returns true if n passes the strong pseudoprime (Miller-Rabin) test
	 * to the given base.  Every odd prime passes it; most composites fail.
	 */
	public static boolean isStrongPseudoprime(NumericValue n, NumericValue base) {
		return isStrongPseudoprime(n.toBigInteger(), base.toBigInteger());
	}

	private static boolean isStrongPseudoprime(BigInteger n, BigInteger base) {
		if (n.compareTo(BigIntegerValue.TWO) < 0)
			return false;
		if (n.equals(BigIntegerValue.TWO))
			return true;
		if (!n.testBit(0))
			return false;

		// n - 1 = d * 2^s with d odd.
		BigInteger nMinusOne = n.subtract(BigInteger.ONE);
		// Example n=13: n-1 = 12 = 3*2^2, so s=2 and d=3.
		int s = nMinusOne.getLowestSetBit();
		BigInteger d = nMinusOne.shiftRight(s);

		// For n=13 and base 2, x = 8, which is neither 1 nor 12, so the loop squares: 64 mod 13 =
		// 12, and 13 passes.
		BigInteger x = base.mod(n).modPow(d, n);
		if (x.equals(BigInteger.ONE) || x.equals(nMinusOne))
			return true;

		for (int r = 1; r < s; r++) {
			x = x.multiply(x).mod(n);
			if (x.equals(nMinusOne))
				return true;
			// Reaching 1 by squaring without first meeting n-1 means a square root of 1 other than
			// 1 and n-1, which a prime modulus cannot have.
			if (x.equals(BigInteger.ONE))
				return false;
		}

		return false;
	}

	/** Returns the smallest prime greater than n. */
	public static NumericValue nextPrime(NumericValue n) {
		BigInteger candidate = n.toBigInteger().add(BigInteger.ONE);
		// Example: n=7 tries 8, 9 and 10 and returns 11; any n below 1 starts at 2.
		if (candidate.compareTo(BigIntegerValue.TWO) < 0)
			candidate = BigIntegerValue.TWO;

		while (!isPrime(candidate))
			candidate = candidate.add(BigInteger.ONE);

		return NumericValue.fromBigInteger(candidate);
	}
}
