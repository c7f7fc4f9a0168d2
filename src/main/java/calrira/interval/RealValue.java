package calrira.interval;

/**
 *  This interface is the base of the Calrira numeric tower.
 */

public interface RealValue 
{
	/**
	 *  Returns a string representation of this object.
	 */
	public String toString();

	/**
	 *  Returns true if this value is an integer (a NumericValue).
	 */
	public boolean isInteger();

	/**
	 *  This returns true if the value is a BigIntegerValue.
	 */
	public boolean isBigInteger();

	/**
	 *  This returns true if the value is a SmallInteger.
	 */
	public boolean isSmallInteger();

	/**
	 *  This returns true if the value is a RationalNumber.
	 */
	public boolean isRational();

	/**
	 *  This returns true if the value is a DecimalNumber.
	 */
	public boolean isDecimal();

	/**
	 *  This returns true if the value is real, that is, the imaginary
	 *  portion is zero.
	 */
	public boolean isReal();

	/**
	 *  This returns true if the value is a ComplexNumber.
	 */
	public boolean isComplex();

	/**
	 *  This returns true if the value is an interval.
	 */

	public boolean isInterval();

	/**
	 *  This returns the numeric value of the object converted
	 *  to a double.
	 */
	public double toDouble() throws calrira.errors.NotRealException;

	/**
	 *  This returns the numeric value of the object converted
	 *  to an CalriraFloat.
	 */
	public DecimalNumber toFloat(Context ctx) throws calrira.errors.NotRealException;

	/**
	 * This resets the object.
	 */
	public void reset();

	/**
	 * Releases this object.
	 */
	public void release();
}
