package calrira.function;

import calrira.interval.BigIntegerValue;

import java.math.BigInteger;

/**
 * Holds a rank along with a lower and an upper bound.
 */

class Accumulator {
    /**
     * A fresh instance starts at rank 1, with lower and upper both two.
     */
    public int rank = 1;

    public BigInteger lower = BigIntegerValue.TWO;
    public BigInteger upper = BigIntegerValue.TWO;
}
