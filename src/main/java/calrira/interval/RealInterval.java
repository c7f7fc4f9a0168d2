package calrira.interval;

/**
 *  This class represents a real-valued interval.
 */

public class RealInterval implements Interval, RealValue
{
	private Numeric upperBound;
	private Numeric lowerBound;
	private Numeric mainValue;

	/**
	 * This flag is shared by every interval. When it is true, building from bounds that compare
	 * equal yields the lower bound itself instead of an interval.
	 */
	private static boolean strictEquality = true;


	/**
	 *  This constructor is private.  It does not check that the
	 *  parameters are real numbers, and it does not check the
	 *  ordering of the parameters.  Don't use it without knowing
	 *  what you're doing.
	 */
	private RealInterval(Numeric lb, Numeric ub) 
	{ 
		lowerBound = lb;
		upperBound = ub;
		mainValue = null;
	}

	/**
	 *  This constructor is private.  It does not check that the
	 *  parameters are real numbers, and it does not check the
	 *  ordering of the parameters.  Don't use it without knowing
	 *  what you're doing.
	 */
	private RealInterval(Numeric lb, Numeric mv, Numeric ub) 
	{ 
		lowerBound = lb;
		upperBound = ub;
		mainValue = mv;
	}


	/**
	 *  This public creator constructs new interval objects.  The
	 *  arguments "lb" and "ub" must be real, and this constructor
	 *  will regard the pair as a lower and a upper bound.
	 */
	public static RealValue create(RealValue lb, RealValue ub) 
		throws NumericException
	{ 
		return createChecked(lb, ub, NumericMath.defaultContext);
	}

	/**
	 *  Checks that the arguments are real and creates the interval.
	 */
	public static RealValue createChecked(RealValue lb, RealValue ub, 
		Context ctx) throws NumericException
	{ 
		// Intervals report isReal() as false, so an interval is rejected as a bound here. The
		// Numeric cast relies on every real value being a Numeric.
		if (!lb.isReal() || !ub.isReal())
			throw new calrira.errors.NotRealException("RealInterval.construct:  Arguments were not real.");

		return createOrderedPair((Numeric)lb, (Numeric)ub, ctx);
	}
	
	/**
	 *  Creates an interval from two bounds, rounding deferred bounds.
	 */
	public static RealValue createBounded(RealValue lb, RealValue ub) 
		throws NumericException
	{ 
		return createMachine(lb, null, ub, NumericMath.defaultContext);
	}
	
	public static RealValue createBoundedWith(RealValue lb, RealValue ub, Context ctx) 
		throws NumericException
	{ 
		return createMachine(lb, null, ub, ctx);
	}
	
	public static RealValue createMachine(RealValue lb, RealValue mv, 
		RealValue ub, Context ctx) throws NumericException
	{ 
		// A null main value means there is none. It skips the reality check, and the result is a
		// two-bound interval.
		if (!lb.isReal() || !ub.isReal() || (mv != null && !mv.isReal()))
			throw new calrira.errors.NotRealException("RealInterval.constructMachine:  Arguments were not real.");

		return createConstructMachine((Numeric)lb, (Numeric)mv, (Numeric)ub, ctx);
	}

	/**
	 * Creates an interval with an optional main value, rounding deferred
	 * bounds.  If the bounds are equal and strict equality is set, the
	 * lower bound itself is returned.
	 */
	public static RealValue createConstructMachine(Numeric lb, Numeric mainValue, 
		Numeric ub, Context ctx) throws NumericException
	{ 
		// Adapt simpler cases.
		if (mainValue == null)
			return createOrdered(lb, ub, ctx);
		
		RealValue retval;
		
		// Only -1, 0 and 1 are accepted from compare; any other result is reported as an internal
		// error.
		int order = RealMath.compare(lb, ub, ctx);
			
		switch (order)
		{
			case -1:
				// Regular case
				retval = createSimple(lb, mainValue, ub);
				break;
			case 0:
				// Equal bounds leave no room between them, so the main value must equal them as
				// well.
				if (RealMath.compare(lb, mainValue, ctx) == 0)
				{
					if (strictEquality)
						return lb;
					else
						retval = createSimple(lb, mainValue, ub);
				}
				else
					throw new BugReportException("RealInterval::construct: (1) main value does not lie between bounds.  Values are [" + lb + ", " + mainValue + ", " + ub + "].", true);
					
				break;
			case 1:
				// Reversed bounds are swapped, so bounds 5 and 3 with main value 4 give [3, 4, 5].
				retval = createSimple(ub, mainValue, lb);
				break;
			default:
				throw new BugReportException("RealInterval::construct: compare returned invalid value " 
					+ order, true);
		}
		
		// Check that main value is within bounds
		if (retval instanceof RealInterval)
		{
			RealInterval ri = (RealInterval) retval;
			// The bounds are closed, so a main value equal to either bound is accepted.
			if (RealMath.compare(ri.getLowerBound(), mainValue, ctx) > 0
				|| RealMath.compare(mainValue, ri.getUpperBound(), ctx) > 0)
				throw new BugReportException("RealInterval::construct: (2) main value does not lie between bounds.  Values are [" + lb + ", " + mainValue + ", " + ub + "].", true);
				
			ri.mainValue = mainValue;
			return retval;
		}
		else
			return retval;
	}

	/**
	 *  This static constructor creates an interval which is
	 *  normalized, that is, if the two arguments are equal and strict
	 *  equality is set, this function will return a simple type.
	 */
	public static RealValue createOrderedPair(Numeric lb, Numeric ub, Context ctx)
		throws NumericException
	{ 
		// Unlike createOrdered, this path leaves deferred bounds unrounded.
		int order = RealMath.compare(lb, ub, ctx);

		switch (order)
		{
			case -1:
				return new RealInterval(lb, ub);
			case 0:
				if (strictEquality)
					return lb;
				else
					return new RealInterval(lb, ub);
			case 1:
				return new RealInterval(ub, lb);
			default:
				throw new BugReportException("RealInterval::construct: compare returned invalid value " 
					+ order, true);
		}
	}

	/**
	 *  Create interval from bounds with no main value.  This
	 *  will return a regular interval unless the bounds are the
	 *  same and strict equality is set, in which case it will
	 *  return the simple type.
	 */
	public static RealValue createOrdered(Numeric lb, Numeric ub, Context ctx) 
		throws NumericException
	{
		int order = RealMath.compare(lb, ub, ctx);
			
		switch (order)
		{
			case -1:
				// Regular case
				return createSimple(lb, null, ub);
			case 0:
				if (strictEquality)
					return lb;
				else
					return createSimple(lb, null, ub);
			case 1:
				// Swap
				return createSimple(ub, null, lb);
			default:
				throw new BugReportException("RealInterval::construct: compare returned invalid value " 
					+ order, true);
		}
	}


	
	/**
	 * Rounds deferred bounds and makes an interval without checking
	 * their order.  The main value may be null.
	 */
	private static RealValue createSimple(Numeric lb, Numeric mainValue, 
		Numeric ub) throws NumericException
	{
		// Only the bounds are rounded, each with its own context, and the main value is stored as
		// given. The ordering was decided on the unrounded values.
		Numeric lb2, ub2;
		
		// See if we need to do rounding.
		if (lb.isDecimal())
			lb2 = ((DecimalNumber)lb).round(NumericMath.smallerContext);
		else
			lb2 = lb;

		if (ub.isDecimal())
			ub2 = ((DecimalNumber)ub).round(NumericMath.smallContext);
		else
			ub2 = ub;
	
		if (mainValue == null)
			return new RealInterval(lb2, ub2);
		else
			return new RealInterval(lb2, mainValue, ub2);
	}


	public static RealValue createTernaryDefault(RealValue lb, RealValue mainValue, 
		RealValue ub) throws NumericException
	{
		return createTernaryChecked(lb, mainValue, ub, NumericMath.defaultContext);
	}

	/**
	 *  Checks that the arguments are real and creates the interval.
	 */
	public static RealValue createTernaryChecked(RealValue lb, RealValue mainValue, 
		RealValue ub, Context ctx) throws NumericException
	{ 
		if (!lb.isReal() || !ub.isReal() || (mainValue != null && !mainValue.isReal()))
			throw new calrira.errors.NotRealException("RealInterval.construct:  Arguments were not real.");

		return createTernary((Numeric)lb, (Numeric)mainValue, (Numeric)ub, ctx);
	}
		
	public static RealValue createTernary(Numeric lb, Numeric mainValue, 
		Numeric ub, Context ctx) throws NumericException
	{ 
		RealValue retval;
		
		if (mainValue == null)
			return createOrderedPair(lb, ub, ctx);

		
		int order = RealMath.compare(lb, ub, ctx);
			
		switch (order)
		{
			case -1:
				// Regular case
				retval = new RealInterval(lb, ub);
				break;
			case 0:
				if (RealMath.compare(lb, mainValue, ctx) == 0)
				{
					if (strictEquality)
						return lb;
					else
						retval = new RealInterval(lb, ub);
				}
				else
					throw new BugReportException("RealInterval::construct: (3) main value does not lie between bounds.  Values are [" + lb + ", " + mainValue + ", " + ub + "].", true);
					
				break;
			case 1:
				retval = new RealInterval(ub, lb);
				break;
			default:
				throw new BugReportException("RealInterval::construct: compare returned invalid value " 
					+ order, true);
		}
		
		// Check that main value is within bounds
		RealInterval ri = (RealInterval) retval;
		if (RealMath.compare(ri.getLowerBound(), mainValue, ctx) > 0
			|| RealMath.compare(mainValue, ri.getUpperBound(), ctx) > 0)

			throw new BugReportException("RealInterval::construct: (4) main value does not lie between bounds.  Values are [" + lb + ", " + mainValue + ", " + ub + "].", true);
			
		// The main value is stored only after the range check, so a rejected main value never
		// reaches the interval.
		ri.mainValue = mainValue;
		return retval;
	}


	public Numeric getLowerBound() { return lowerBound; }
	public Numeric getUpperBound() { return upperBound; }
	public Numeric getMainValue() { return mainValue; }

	/**
	 *  Returns a string representation of this object.  Format is
	 *  "[lowerBound, ub]" or "[lowerBound, mainValue, ub]" if mainValue != null.
	 */
	public String toString()
	{
		return "[" + lowerBound.toString() + ", " 
		+ (mainValue != null ? (mainValue.toString() + ", ") : "")
		+upperBound.toString() + "]"; 	
	}

	/**
	 *  Returns a string representation of this object, with bound values
	 *  formatted to the given precision.  Format is
	 *  "[lowerBound, ub]" or "[lowerBound, mainValue, ub]" if mainValue != null.
	 */
	public String formatPrecision(int precision)
	{
		return "[" + formatValue(lowerBound, precision) + ", "
		+ (mainValue != null ? (formatValue(mainValue, precision) + ", ") : "")
		+ formatValue(upperBound, precision) + "]";
	}

	/**
	 *  Returns a formatted version of a value to the given precision.
	 */
		
	private static String formatValue(RealValue value, int precision)
	{
		// Get the value as a decimal
		BigReal br;
		if (value.isDecimal())
			br = ((DecimalNumber)value).getDecimal();
		else
		{
			try
			{
				// Non-deferred values pass through a double, so only about 15 to 17 significant
				// digits survive into the formatted text.
				br = new BigReal(value.toDouble());
			}
			catch (calrira.errors.NotRealException nre)
			{
				return value.toString();
			}
	    }
	    
	    // Do the conversion
	    return br.format(-1, precision, -1, -1, 2, 4);
	}

	public boolean isInteger()		{ return false; }
	public boolean isBigInteger()	{ return false; }
	public boolean isSmallInteger()	{ return false; }
	public boolean isRational()	{ return false; }
	public boolean isDecimal()	{ return false; }
	public boolean isReal()		{ return false; }
	public boolean isComplex()	{ return false; }
	public boolean isInterval()	{ return true; }
	 
	public double toDouble() throws calrira.errors.NotRealException
	{
		throw new calrira.errors.NotRealException("Interval " + toString() + " cannot be converted to a double value.");
	}
	 
	public DecimalNumber toFloat(Context ctx) throws calrira.errors.NotRealException
	{
		throw new calrira.errors.NotRealException("Interval " + toString() + " cannot be converted to CalriraFloat.");
	}

	/**
	 * Negation swaps the bounds to keep them ordered, so [1, 2, 3] becomes [-3, -2, -1]. No
	 * rounding or collapse to a single value is applied.
	 */
	public RealInterval negate()
	{
		if (mainValue == null)
			return new RealInterval(upperBound.negate(), lowerBound.negate());
		else
			return new RealInterval(upperBound.negate(), mainValue.negate(), lowerBound.negate());
	}
	
	public int hashCode()
	{
		// The main value is left out, matching equals. Setting bit 30 means no interval hashes to
		// zero.
		return (upperBound.hashCode() + lowerBound.hashCode()) | 0x40000000;
	}
	
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (o instanceof RealInterval)
		{
			RealInterval ri = (RealInterval) o;
			// Only the bounds are compared, so [1, 2, 3] equals [1, 2.5, 3] and also [1, 3].
			if (ri.upperBound.equals(this.upperBound) &&
				ri.lowerBound.equals(this.lowerBound))
				return true;
		}
		return false;
	}

	/**
	 * Nothing is done here; an interval keeps no state beyond its bounds and main value.
	 */
	public void reset()
	{
	}

	public void release()
	{
	}

	/**
	 *  Sets the RealInterval class to strict equality mode.  In strict
	 *  equality mode, an interval whose bounds compare equal is
	 *  reduced to its lower bound.
	 */
	public static void setStrictEquality(boolean is)
	{
		// This affects every later construction everywhere. Intervals built earlier keep their
		// form.
		strictEquality = is;
	}


	// Accessors returning the interval's parts as plain objects
	public Object getMain() { return getMainValue(); }
	public Object getUpper() { return getUpperBound(); }
	public Object getLower() { return getLowerBound(); }
}
