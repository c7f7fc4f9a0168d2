/*
 * Represents NaN as one shared RealValue whose type tests all return false, so it matches no
 * numeric category; it converts to Double.NaN but refuses decimal conversion, and compares equal
 * only to itself.
 */
package calrira.interval;

import calrira.errors.NotRealException;

public class NotANumber implements RealValue
{
	/**
	 * The private constructor makes this the only instance, so reference comparison identifies
	 * NaN.
	 */
	public static final NotANumber NAN_INSTANCE = new NotANumber();
	
	/**
	 * There can be only one.
	 **/
	private NotANumber()
	{
	}
	
	public String toString()
	{
		return "NaN";
	}

	public double toDouble()
	{
		return Double.NaN;
	}
	
	public DecimalNumber toFloat(Context ctx) throws NotRealException
    {
		throw new NotRealException("NaN cannot be converted to CalriraFloat.");
	}

	public boolean isInteger()
	{
		return false;
	}

	public boolean isBigInteger()
	{
		return false;
	}

	public boolean isSmallInteger()
	{
		return false;
	}

	public boolean isRational()
    {
        return false;
    }
	
	public boolean isDecimal()
    {
        return false;
    }
	
	public boolean isReal()
    {
        return false;
    }
	
	public boolean isComplex()
    {
        return false;
    }
	
	public boolean isInterval()
    {
        return false;
    }
	
	public int hashCode()
	{
		// A fixed hash keeps hashCode consistent with identity-based equals.
		return -1612613422;
	}
	
	public boolean equals(Object other)
	{
		// Only returns true for exact identity.
		return (this == other);
	}

	/**
	 * Nothing to reset or release, since the shared instance holds no state.
	 */
	public void reset()
	{
	}

	public void release()
	{
	}

}
