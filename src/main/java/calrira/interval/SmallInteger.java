package calrira.interval;

import java.math.BigInteger;

import calrira.errors.NotAnIntegerException;

/**
 * Extends NumericValue to encapsulate a "small" Integer.
 **/
public  class SmallInteger extends NumericValue
{
	public static final int MIN_CACHED = -100;
	public static final int MAX_CACHED = 200;
	/**
	 * The cache holds 1 + 200 - (-100) = 301 slots. Value i sits at index i - MIN_CACHED, so -100
	 * is at 0 and 200 at 300.
	 */
	private static final SmallInteger[] CACHE = new SmallInteger[1+MAX_CACHED-MIN_CACHED];
	public static final SmallInteger ONE, TWO, THREE, FOUR, FIVE, ZERO, NEG_ONE, TEN;
	
	/**
	 * The cache is filled before the named constants read from it, so the constants are the same
	 * objects valueOf returns.
	 */
	static
	{
		// Fill the cache.
		for (int i=MIN_CACHED; i<=MAX_CACHED; i++)
			CACHE[i-MIN_CACHED] = new SmallInteger(i);
		ONE = CACHE[1-MIN_CACHED];
		TWO = CACHE[2-MIN_CACHED];
		THREE = CACHE[3-MIN_CACHED];
		FOUR = CACHE[4-MIN_CACHED];
		FIVE = CACHE[5-MIN_CACHED];
		ZERO = CACHE[0-MIN_CACHED];
		NEG_ONE = CACHE[-1-MIN_CACHED];
		TEN = CACHE[10-MIN_CACHED];
	}
	
	/**
	 * Returns a cached instance for values in the cached range, otherwise
	 * a new instance.
	 **/
	public static SmallInteger valueOf(int i)
	{
		// Values outside -100..200 get a fresh instance on each call, so compare them with equals,
		// not ==.
		if (i > MAX_CACHED || i < MIN_CACHED)
			return new SmallInteger(i);
		else
			return CACHE[i-MIN_CACHED];
	}
	
	private int value;
	
	private SmallInteger(int v)
	{
		value = v;
	}
	
	/**
	 * @return value as a double.
	 **/
	public double toDouble()
	{
		return (double)value;
	}
	
	/**
	 * @return value as a calrira floating point number.
	 **/
	public DecimalNumber toFloat(Context ctx)
	{
		return new DecimalNumber(value);
	}
	
	public String toString()
	{
		return Integer.toString(value);
	}

	/** 
     * Print this number in the given radix.
     * @param radix should be in the valid range of a BigInteger radix.
     */
	public String toRadixString(int radix)
	{
		// Integer.toString uses radix 10 when radix is outside 2..36.
		return Integer.toString(value, radix);
	}

	/** 
     * @return false.
     */
	public boolean isBigInteger()
    {
        return false;
    }
	
	/** 
     * @return true.
     */
	public boolean isSmallInteger()
    {
        return true;
    }
	
	public BigInteger toBigInteger()
	{
		return BigIntegerValue.smallValue(value);
	}
	
	public long toLong()
	{
		return (long)value;
	}
	
	public int toInt()
	{
		return value;
	}
	
	public short toShort() throws NotAnIntegerException
	{
		// Values outside -32768..32767 throw rather than wrap.
		if (value < Short.MIN_VALUE || value > Short.MAX_VALUE)
			throw NotAnIntegerException.INSTANCE;
		else
			return (short)value;
	}
	
	public byte toByte() throws NotAnIntegerException
	{
		if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE)
			throw NotAnIntegerException.INSTANCE;
		else
			return (byte)value;
	}
	
	public int signum()
	{
		if (value < 0)
			return -1;
		else if (value > 0)
			return 1;
		else
			return 0;
	}
	
	public Numeric negate()
	{
		// In int arithmetic, -Integer.MIN_VALUE overflows back to itself, so the negation is done
		// in long, giving 2147483648.
		if (value == Integer.MIN_VALUE)
		{
			return NumericValue.fromLong(-(long)value);
		}
		else
		{
			return NumericValue.fromInt(-value);
		}
	}
	
	public boolean equals(Object other)
	{
        if (this == other)
        {
            return true;
        }
		if (other instanceof SmallInteger && ((SmallInteger)other).value == value)
			return true;
		return false;
	}
	
	public void reset()
	{
	}

	public void release()
	{
	}
    
    /**
     * Equal values give equal hash codes, matching equals.
     */
    public int hashCode()
    {
        return value;
    }

}
