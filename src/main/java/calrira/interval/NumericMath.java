package calrira.interval;

import java.math.BigInteger;

import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;

/**
 *  This class contains numerical operations that dispatch on real numbers,
 *  intervals and complex numbers.
 **/
public class NumericMath
{
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// STATIC VARIABLES ////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static final double HALF_PI = Math.PI / 2;
	/**
	 * Built from the double HALF_PI, so it carries only double precision whatever the working
	 * context.
	 */
	public static final DecimalNumber HALF_PI_VALUE = new DecimalNumber(HALF_PI);

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// FUNCTIONS ///////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static final int DEFAULT_SCALE = 1;
	/**
	 * initContexts reassigns these three fields, so read them at each use; a reference held
	 * elsewhere keeps the old precision. Until initContexts runs, all three use precision 20.
	 */
	static Context defaultContext = new Context(20, DEFAULT_SCALE, false, 4);
	static Context compactContext = new Context(20, DEFAULT_SCALE, false, 2);
	static Context roundingContext = new Context(20, DEFAULT_SCALE, false, 3);

	/**
	 * The small, smaller and wide contexts keep their fixed precisions of 14, 14 and 17.
	 * initContexts never changes them.
	 */
	static final Context smallContext = new Context(14, DEFAULT_SCALE, false, 2);
	static Context smallerContext = new Context(14, DEFAULT_SCALE, false, 3);
	static Context wideContext = new Context(17, DEFAULT_SCALE, false, 4);

	/**
	 * Rebuilds the default, rounding and compact contexts with the new precision and keeps each
	 * one's other settings. Every method here that takes no Context picks up the new default on
	 * its next call.
	 */
	public static void initContexts(int precision)
	{
		defaultContext = new Context(precision, DEFAULT_SCALE, false, 4);
		roundingContext = new Context(precision, DEFAULT_SCALE, false, 3);
		compactContext = new Context(precision, DEFAULT_SCALE, false, 2);
	}

	/**
	 * Follows the last initContexts call, and is 20 until then.
	 */
	public static int getPrecision()
	{
		return defaultContext.getPrecision();
	}

	public static RealValue add3(RealValue a, RealValue b) throws NumericException
	{
		return NumericMath.addWithContext(a, b, defaultContext);
	}

	/**
	 * Dispatch order: two reals go to RealMath. Otherwise any interval operand sends the pair to
	 * RealIntervalMath, even when the other operand is complex. Everything else, including a real
	 * mixed with a complex, goes to ComplexMath. Subtract, multiply, divide, power and remainder
	 * follow the same order.
	 */
	public static RealValue addWithContext(RealValue a, RealValue b, Context ctx) throws NumericException
	{
		if (a.isReal() && b.isReal())
			return RealMath.add2((Numeric)a, (Numeric)b, ctx);
		else if (a.isInterval() || b.isInterval())
			return RealIntervalMath.add(a, b, ctx);
		else
			return ComplexMath.add(a, b, ctx);
	}

	public static RealValue subtract4(RealValue a, RealValue b) throws NumericException
	{
		return NumericMath.subtractWithContext(a, b, defaultContext);
	}
	public static RealValue subtractWithContext(RealValue a, RealValue b, Context ctx) throws NumericException
	{
		if (a.isReal() && b.isReal())
			return RealMath.subtract3((Numeric)a, (Numeric)b, ctx);
		else if (a.isInterval() || b.isInterval())
			return RealIntervalMath.subtract(a, b, ctx);
		else
			return ComplexMath.subtract(a, b, ctx);
	}

	public static RealValue multiply3(RealValue a, RealValue b) throws NumericException
	{
		return NumericMath.multiplyWithContext(a, b, defaultContext);
	}
	public static RealValue multiplyWithContext(RealValue a, RealValue b, Context ctx) throws NumericException
	{
		if (a.isReal() && b.isReal())
			return RealMath.multiply2((Numeric)a, (Numeric)b, ctx);
		else if (a.isInterval() || b.isInterval())
			return RealIntervalMath.multiply(a, b, ctx);
		else
			return ComplexMath.multiply(a, b, ctx);
	}

	public static RealValue divide3(RealValue a, RealValue b) throws NumericException
	{
		return NumericMath.divideWithContext(a, b, defaultContext);
	}

	public static RealValue divideWithContext(RealValue a, RealValue b, Context ctx) throws NumericException
	{
		if (a.isReal() && b.isReal())
			return RealMath.divide2((Numeric)a, (Numeric)b, ctx);
		else if (a.isInterval() || b.isInterval())
			return RealIntervalMath.divide(a, b, ctx);
		else
			return ComplexMath.divide(a, b, ctx);
	}

	public static RealValue power(RealValue a, RealValue b) throws NumericException
	{
		return NumericMath.powerWithContext(a, b, defaultContext);
	}

	/**
	 * b is tested first, but both tests are symmetric, so the outcome matches the other
	 * dispatchers.
	 */
	public static RealValue powerWithContext(RealValue a, RealValue b, Context ctx) throws NumericException
	{
		if (b.isReal() && a.isReal())
			return RealMath.power((Numeric)a, (Numeric)b, ctx);
		else if (b.isInterval() || a.isInterval())
			return RealIntervalMath.power(a, b, ctx);
		else
			return ComplexMath.power(a, b, ctx);
	}

	/**
	 * @return true if the argument is NEGATIVE, false if zero or positive
	 **/
	public static boolean isNegative(RealValue x) throws NotRealException, BugReportException, IntervalOverlapException
	{
		// Only real values have a sign here; intervals and complex values throw the shared
		// NOT_REAL instance. Zero yields false, as it does in isPositive.
		if (x.isReal())
		{
			return ((Numeric)x).signum() < 0;
		}
		else
		{
			throw NotRealException.NOT_REAL;
		}
	}

	/**
	 * @return true if the argument is POSITIVE, false if zero or negative
	 **/
	public static boolean isPositive(RealValue x)  throws NotRealException, BugReportException, IntervalOverlapException
	{
		if (x.isReal())
		{
			return ((Numeric)x).signum() > 0;
		}
		else
		{
			throw NotRealException.NOT_REAL;
		}
	}

	/**
	 * Compare real numbers
	 * @return -1 if x less than y, 0 if equal, 1 if x greater than y
	 **/
	public static int compare(RealValue a, RealValue b)  throws NotRealException, BugReportException, IntervalOverlapException
	{
		return NumericMath.compareWithContext(a, b, defaultContext);
	}
	/**
	 * Compare real numbers
	 * @return -1 if x less than y, 0 if equal, 1 if x greater than y
	 **/
	public static int compareWithContext(RealValue a, RealValue b, Context ctx)
      throws NotRealException, BugReportException, IntervalOverlapException
	{
		// Two reals or any interval can be ordered, and the interval comparison may throw
		// IntervalOverlapException. Values whose isComplex() is true are cast to ComplexNumber;
		// they can only be found equal, and unequal ones throw.
		if (a.isReal() && b.isReal())
			return RealMath.compare((Numeric)a, (Numeric)b, ctx);
		else if (a.isInterval() || b.isInterval())
			return RealIntervalMath.compare(a, b, ctx);
		else if (a.isComplex() && b.isComplex())
		{
			// Complex numbers can only be compared for equality.
			ComplexNumber aa = (ComplexNumber)a;
			ComplexNumber bb = (ComplexNumber)b;

			if (RealMath.compare(aa.getReal(), bb.getReal(), NumericMath.defaultContext) == 0 &&
			    RealMath.compare(aa.getImag(), bb.getImag(), NumericMath.defaultContext) == 0)
				return 0;
			else
				throw new NotRealException("Arguments to compare were unequal complex numbers.");
		}
		else
		{
			// Any other mix, such as a real with a complex, cannot be ordered.
			throw new NotRealException("Arguments to compare were not real.");
		}
	}

	/**
	 * Return the floor of a real number
	 **/
	public static RealValue floor(RealValue value) throws NumericException
	{
		return NumericMath.floorWithContext(value, defaultContext);
	}

	/**
	 * Return the floor of a value.
	 **/
	public static RealValue floorWithContext(RealValue value, Context context)
      throws NumericException
	{
		// Only real and interval values have a floor here; anything else throws
		// BugReportException.
		if (value.isReal())
		{
			return RealMath.floor((Numeric)value, context);
		}
		else if (value.isInterval())
		{
			return RealIntervalMath.intervalFloor((RealInterval)value, context);
		}
		else
        {
            throw new BugReportException("Unsupported type in NumericMath.floor():"+value.getClass().getName(), false);
		}
	}

	/**
	 * Return a remainder of real numbers.
	 **/
	public static RealValue remainder(RealValue a, RealValue b) throws NumericException
	{
		return NumericMath.remainderWithContext(a, b, defaultContext);
	}

	/**
	 * Return a remainder of real numbers.
	 **/
	public static RealValue remainderWithContext(RealValue a, RealValue b, Context ctx)
      throws NumericException
	{
		// When neither operand is an interval and they are not both real, the result is a -
		// b*floor(a/b). This succeeds only when the quotient a/b comes out real or interval,
		// because floorWithContext rejects anything else. The formula takes the sign of b: for a =
		// -7, b = 2 it gives -7 - 2*(-4) = 1.
		if (a.isReal() && b.isReal())
			return RealMath.mod2((Numeric)a, (Numeric)b, ctx);
		else if (a.isInterval() || b.isInterval())
			return RealIntervalMath.mod(a, b, ctx);
		else
			return NumericMath.subtractWithContext(a, NumericMath.multiplyWithContext(b, NumericMath.floorWithContext(NumericMath.divideWithContext(a, b, ctx), ctx), ctx), ctx);
	}

	/**
	 * Return the ceil of real numbers.
	 **/
	public static RealValue ceil(RealValue value) throws NumericException
	{
		return NumericMath.ceilWithContext(value, defaultContext);
	}

	/**
	 * Return the ceil of real numbers.
	 **/
	public static RealValue ceilWithContext(RealValue value, Context context)
      throws NumericException
	{
		if (value.isReal())
		{
			return RealMath.ceil((Numeric)value, context);
		}
		else if (value.isInterval())
		{
			return RealIntervalMath.intervalCeil((RealInterval)value, context);
		}
		else
        {
            throw new BugReportException("Unsupported type in NumericMath.ceil(): "+value.getClass().getName(), false);
		}
	}

	public static NumericValue truncate(RealValue a) throws NumericException
	{
		return NumericMath.truncateWithContext(a, defaultContext);
	}

	public static NumericValue truncateWithContext(RealValue a, Context context)
      throws NumericException
	{
		// isInteger values are returned as they are. The rational and decimal branches below truncate
		// toward zero.
		if (a.isInteger())
        {
			// If it's an integer, nothing to do.
			return (NumericValue)a;
		}
		else if (a.isRational())
		{
			// The isRational branch is handled as a RationalNumber. Java int division truncates
			// toward zero, so -7/2 gives -3.
			RationalNumber rn = (RationalNumber) a;

			try 
			{
				return NumericValue.fromInt( rn.getNumerator().toInt() /
					rn.getDenominator().toInt() );
			}
			catch (NotAnIntegerException nai)
			{
				// Reached when the numerator or denominator does not fit an int. BigInteger.divide
				// also truncates toward zero, so both paths agree.
				return NumericValue.fromBigInteger( rn.getNumerator().toBigInteger()
					.divide( rn.getDenominator().toBigInteger() ) );
			}
		}
		else if (a.isDecimal())
		{
			// The isDecimal branch is handled as a DecimalNumber.
			BigReal bd = ((DecimalNumber)a).getDecimal();
			try
			{
				return NumericValue.fromBigInteger(bd.toBigIntegerExact());
			}
			catch (ArithmeticException arith)
			{
				return NumericValue.fromBigInteger(bd.toBigInteger());
			}
		}
		else
        {
            throw new BugReportException("Unsupported type in NumericMath.truncate():"+a.getClass().getName(), true);
		}
	}

	public static RealValue round(RealValue a) throws NumericException
	{
		return NumericMath.roundWithContext(a, defaultContext);
	}
	public static RealValue roundWithContext(RealValue a, Context context)
      throws NumericException
	{
		// isInteger values skip the floor. Everything else goes through floorWithContext, so complex
		// inputs end in its BugReportException.
		if (a.isInteger())
        {
			// If it's an integer, nothing to do.
			return (NumericValue)a;
		}
		return NumericMath.floorWithContext(NumericMath.addWithContext(a, RealMath.defaultRational, context), context);
	}

	/**
	 * Return the absolute value
	 **/
	public static  RealValue abs(RealValue value) throws NumericException
	{
		return NumericMath.absWithContext(value, defaultContext);
	}

	public static  RealValue absWithContext(RealValue value, Context context)
      throws NumericException
	{
		if (value.isReal())
		{
			return RealMath.abs((Numeric)value, context);
		}
		else if (value.isInterval())
		{
			return RealIntervalMath.abs((RealInterval)value, context);
		}
		else if (value.isComplex())
		{
			return ComplexMath.abs((ComplexNumber)value, context);
		}
		else
        {
            throw new BugReportException("Can't take absolute value of "+value.toString(), true);
		}
	}

	/**
	 * Return the magnitude
	 **/
	public static  RealValue magnitude(RealValue value) throws NumericException
	{
		return NumericMath.magnitudeWithContext(value, defaultContext);
	}

	public static  RealValue magnitudeWithContext(RealValue value, Context context)
      throws NumericException
	{
		if (value.isReal())
		{
			return value;
		}
		else if (value.isInterval())
		{
			return RealIntervalMath.intervalSquare((RealInterval)value, context);
		}
		else if (value.isComplex())
		{
			return ComplexMath.abs((ComplexNumber)value, context);
		}
		else
		{
            throw new BugReportException("Can't take magnitude of "+value.toString(), true);
		}
	}

	/**
	 * Return the mignitude
	 **/
	public static  RealValue absoluteMagnitude(RealValue value) throws NumericException
	{
		return NumericMath.absoluteMagnitudeWithContext(value, defaultContext);
	}

	public static  RealValue absoluteMagnitudeWithContext(RealValue value, Context context)
      throws NumericException
	{
		if (value.isReal())
		{
			return value;
		}
		else if (value.isInterval())
		{
			return RealIntervalMath.intervalNormSquared((RealInterval)value, context);
		}
		else if (value.isComplex())
		{
			return ComplexMath.abs((ComplexNumber)value, context);
		}
		else
		{
            throw new BugReportException("Can't take mignitude of "+value.toString(), true);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// CONVERSION FUNCTIONS ////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Convert a number to a long.  Throws if not representable as long
	 **/
	public static long toLong(RealValue a) throws NotAnIntegerException
	{
		// Only isInteger values convert, and any other value throws the shared INSTANCE without its
		// numeric value being examined. Range failures come from the NumericValue conversion
		// itself, as in SmallInteger.toShort.
		if (a.isInteger())
			return ((NumericValue)a).toLong();
		else
			throw NotAnIntegerException.INSTANCE;
	}

	/**
	 * Convert a number to an integer.  Throws if not representable as int
	 **/
	public static int toInt(RealValue a) throws NotAnIntegerException
	{
		if (a.isInteger())
			return ((NumericValue)a).toInt();
		else
			throw NotAnIntegerException.INSTANCE;
	}

	/**
	 * Convert a number to a short.  Throws if not representable as short
	 **/
	public static short toShort(RealValue a) throws NotAnIntegerException
	{
		if (a.isInteger())
			return ((NumericValue)a).toShort();
		else
			throw NotAnIntegerException.INSTANCE;
	}

	/**
	 * Convert a number to a byte.  Throws if not representable as byte
	 **/
	public static byte toByte(RealValue a) throws NotAnIntegerException
	{
		if (a.isInteger())
			return ((NumericValue)a).toByte();
		else
			throw NotAnIntegerException.INSTANCE;
	}

	/**
	 * Convert a number to a BigInteger.  Throws if not an integer
	 **/
	public static BigInteger toBigInteger(RealValue a) throws NotAnIntegerException
	{
		if (a.isInteger())
			return ((NumericValue)a).toBigInteger();
		else
			throw NotAnIntegerException.INSTANCE;
	}

	/**
	 * Return the argument as an integer value.  Throws if it is not an integer.
	 **/
	public static NumericValue toRealNumber(RealValue a) throws NotAnIntegerException
	{
		if (a.isInteger())
			return (NumericValue) a;
		else
			throw NotAnIntegerException.INSTANCE;
	}

	/**
	 * Return the argument as a real number.  Throws if it is not real.
	 **/
	public static Numeric toExactInteger(RealValue a) throws NotRealException
	{
		if (a.isReal())
		{
			return (Numeric)a;
		}
		else
		{
			throw NotRealException.NOT_REAL;
		}

	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// EVALUATE HELPERS ////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static NumericValue addReal(NumericValue a, NumericValue b)
	{
		try
		{
			// The cast widens a before the addition and b is promoted along with it, so two ints
			// never overflow: 2000000000 + 2000000000 = 4000000000 fits a long. If either operand
			// does not fit an int, toInt throws and the BigInteger path runs.
			return NumericValue.fromLong((long)a.toInt() + b.toInt());
		}
		catch (NotAnIntegerException nai)
		{
			return NumericValue.fromBigInteger(a.toBigInteger().add(b.toBigInteger()));
		}
	}

	public static NumericValue subtractReal(NumericValue a, NumericValue b)
	{
		try
		{
			// Same widening: -2147483648 - 2147483647 = -4294967295 fits a long.
			return NumericValue.fromLong((long)a.toInt() - b.toInt());
		}
		catch (NotAnIntegerException nai)
		{
			return NumericValue.fromBigInteger(a.toBigInteger().subtract(b.toBigInteger()));
		}
	}

	public static NumericValue multiplyReal(NumericValue a, NumericValue b)
	{
		try
		{
			// If either toInt throws, neither shortcut is tried and the product is taken in
			// BigInteger. The long product of two ints cannot overflow, since the largest
			// magnitude is (-2^31)^2 = 2^62, below 2^63 - 1.
			int aval = a.toInt();
			int bval = b.toInt();

			// Multiplying by one returns the other factor unchanged.
			if (aval == 1)
				return b;
			else if (bval == 1)
				return a;
			else
				return NumericValue.fromLong((long)aval * bval);
		}
		catch (NotAnIntegerException nai)
		{
			return NumericValue.fromBigInteger(a.toBigInteger().multiply(b.toBigInteger()));
		}
	}

	public static NumericValue divideReal(NumericValue a, NumericValue b)
	{
		try
		{
			// Long division truncates toward zero and keeps -2147483648 / -1 = 2147483648, which
			// would overflow as an int. A zero divisor throws ArithmeticException, which is not
			// caught here; BigInteger.divide throws the same.
			return NumericValue.fromLong((long)a.toInt() / b.toInt());
		}
		catch (NotAnIntegerException nai)
		{
			return NumericValue.fromBigInteger(a.toBigInteger().divide(b.toBigInteger()));
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// EXPONENTIAL/LOG FUNCTIONS  //////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Calculate the log of a real argument.
	 **/
	public static RealValue ln(RealValue a) throws NumericException
	{
		return NumericMath.lnWithContext(a, defaultContext);
	}

	/**
	 *  Calculate the log of a real argument.
	 **/
	public static RealValue lnWithContext(RealValue a, Context c) throws NumericException
	{
		// Checked in the order real, then isComplex values cast to ComplexNumber, then interval.
		// The exp and trigonometric dispatchers use the same order.
		if (a.isReal())
		{
			return RealMath.log((Numeric)a, c);
		}
		else if (a.isComplex())
		{
			return ComplexMath.log((ComplexNumber)a, c);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.ln((RealInterval)a, c);
		}
		else
		{
            throw new BugReportException("NumericMath: invalid argument to ln[" + a + "]", false);
		}

	}

	 /**
    *  Calculate the exp of a real argument.
    **/
   public static RealValue exp(RealValue a) throws NumericException
   {
		return NumericMath.expWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the exp of a real argument.
	 **/
	public static RealValue expWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			return RealMath.exp((Numeric)a, c);
		}
		else if (a.isComplex())
		{
			// The complex path takes no Context, so c has no effect on it.
			return ComplexMath.exp((ComplexNumber)a);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.exp((RealInterval)a, c);
		}
		else
		{
            throw new BugReportException("NumericMath: invalid argument to exp[" + a + "]", false);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// CIRCULAR FUNCTIONS  ////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
    *  Calculate the sin of a real argument.
    **/
   public static RealValue sin(RealValue a) throws NumericException
   {
		return NumericMath.sinWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the sin of a real argument.
	 **/
	public static RealValue sinWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			return RealMath.sin((Numeric)a, c);
		}
		else if (a.isComplex())
		{
			return ComplexMath.sin((ComplexNumber)a, c);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.sin((RealInterval)a, c);
		}
		else
		{
            throw new BugReportException("NumericMath: invalid argument to sin[" + a + "]", false);
		}
	}

	/**
    *  Calculate the cos of a real argument.
    **/
   public static RealValue cos(RealValue a) throws NumericException
   {
		return NumericMath.cosWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the cos of a real argument.
	 **/
	public static RealValue cosWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			return RealMath.cos((Numeric)a,c);
		}
		else if (a.isComplex())
		{
			return ComplexMath.cos((ComplexNumber)a, c);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.cos((RealInterval)a, c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to cos[" + a + "]", false);
		}
	}

	/**
    *  Calculate the tangent of a real argument.
    **/
   public static RealValue tan(RealValue a) throws NumericException
   {
		return NumericMath.tanWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the tangent of a real argument.
	 **/
	public static RealValue tanWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			return RealMath.tan((Numeric)a, c);
		}
		else if (a.isComplex())
		{
			return ComplexMath.tan((ComplexNumber)a, c);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.tan((RealInterval)a, c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to tan[" + a + "]", false);
		}
	}

	public static RealValue arctan(RealValue a) throws NumericException
	{
		return NumericMath.arctanWithContext(a, defaultContext);
	}

	public static RealValue arctan2(RealValue a, RealValue b) throws NumericException
	{
		return NumericMath.arctan2WithContext(a, b, defaultContext);
	}

	public static RealValue arctanWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			return RealMath.atan((Numeric)a, c);
		}
		else if (a.isComplex())
		{
			return ComplexMath.atan((ComplexNumber)a,c);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.intervalArctan((RealInterval)a, c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to arctan[" + a + "]", false);
		}
	}
	public static RealValue arctan2WithContext(RealValue y, RealValue x, Context c) throws NumericException
	{
		if (y.isReal() && x.isReal())
		{
			return RealMath.atan2((Numeric)y, (Numeric)x, c);
		}
		else if (y.isInterval() || x.isInterval())
		{
			return RealIntervalMath.arctan2(y,x,c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to arctan[" + y + ", " + x + "]", false);
		}
	}

	public static RealValue arcsin(RealValue a) throws NumericException
	{
		return NumericMath.arcsinWithContext(a, defaultContext);
	}

	public static RealValue arcsinWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			// Real arguments outside [-1, 1] are handled by the complex routine.
			double magnitude = RealMath.abs((Numeric)a, c).toDouble();
			// The test uses a double, so a value within double rounding of 1 counts as in range: 1
			// + 1e-20 converts to 1.0 and takes the real path. arccos, arccsc and arcsec use the
			// same double test.
			if (magnitude <= 1.0)
			{
				return RealMath.asin((Numeric)a, c);
			}
			else
			{
				RealValue r = ComplexMath.asin(a, c);
				return r;
			}
		}
		else if (a.isComplex())
		{
			return ComplexMath.asin((ComplexNumber)a,c);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.intervalArcsin((RealInterval)a, c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to arcsin[" + a + "]", false);
		}
	}

	public static RealValue arccos(RealValue a) throws NumericException
	{
		return NumericMath.arccosWithContext(a, defaultContext);
	}

	public static RealValue arccosWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			double magnitude = RealMath.abs((Numeric)a, c).toDouble();
			if (magnitude <= 1.0)
			{
				return RealMath.acos((Numeric)a, c);
			}
			else
			{
				RealValue r = ComplexMath.acos(a, c);
				return r;
			}
		}
		else if (a.isComplex())
		{
			return ComplexMath.acos((ComplexNumber)a,c);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.intervalArccos((RealInterval)a, c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to arccos[" + a + "]", false);
		}
	}

	public static RealValue arccsc(RealValue a) throws NumericException
	{
		return NumericMath.arccscWithContext(a, defaultContext);
	}

	public static RealValue arccscWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			double magnitude = RealMath.abs((Numeric)a, c).toDouble();
			// Here the real path needs |a| >= 1, the reverse of the arcsin and arccos test.
			if (magnitude >= 1.0)
			{
				return RealMath.arccsc((Numeric)a, c);
			}
			else
			{
				return ComplexMath.acsc(a, c);
			}
		}
		else if (a.isComplex())
		{
			return ComplexMath.acsc(a,c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to arccsc[" + a + "]", false);
		}
	}

	public static RealValue arcsec(RealValue a) throws NumericException
	{
		return NumericMath.arcsecWithContext(a, defaultContext);
	}

	public static RealValue arcsecWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			double magnitude = RealMath.abs((Numeric)a, c).toDouble();
			if (magnitude >= 1.0)
			{
				return RealMath.arcsec((Numeric)a, c);
			}
			else
			{
				return ComplexMath.asec(a, c);
			}
		}
		else if (a.isComplex())
		{
			return ComplexMath.asec(a,c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to arcsec[" + a + "]", false);
		}
	}

	public static RealValue arccot(RealValue a) throws NumericException
	{
		return NumericMath.arccotWithContext(a, defaultContext);
	}

	public static RealValue arccotWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			double magnitude = RealMath.abs((Numeric)a, c).toDouble();
			if (magnitude <= HALF_PI)
			{
				return RealMath.arccot((Numeric)a, c);
			}
			else
			{
				return ComplexMath.acot(a, c);
			}
		}
		else if (a.isComplex())
		{
			return ComplexMath.acot((ComplexNumber)a,c);
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to arccot[" + a + "]", false);
		}
	}




	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// HYPERBOLIC FUNCTIONS /////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

    /**
    *  Calculate the hyperbolic sin of a real argument.
    **/
   public static RealValue sinh(RealValue a) throws NumericException
   {
		return NumericMath.sinhWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the hyperbolic sin of a real argument.
	 **/
	public static RealValue sinhWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			return RealMath.sinh((Numeric)a, c);
		}
		else
		{
			// Non-real values, intervals and complex alike, use (e^a - e^-a)/2 through the generic
			// dispatchers, so each step rounds in c.
			return NumericMath.divideWithContext(NumericMath.subtractWithContext(NumericMath.expWithContext(a, c), NumericMath.expWithContext(negateWithContext(a, c), c), c), SmallInteger.TWO, c);
		}
	}


	public static RealValue lnSqrtDifference(RealValue x) throws NumericException
	{
		return lnSqrtDifferenceWithContext(x, defaultContext);
	}

	/**
	 * For real x, sqrt(x^2 + 1) > |x|, so the log argument is always positive; x = 0 gives ln(1) =
	 * 0.
	 */
	public static RealValue lnSqrtDifferenceWithContext(RealValue x, Context ctx) throws NumericException
	{
		// ln ( x + sqrt(x^2 + 1) )

		return lnWithContext
				(addWithContext(x,
						powerWithContext(
								addWithContext(SmallInteger.ONE,
										powerWithContext(x, SmallInteger.TWO, ctx), ctx),
								RationalNumber.UNIT_FRACTION, ctx), ctx),
								ctx);
	}

	public static RealValue arccsch(RealValue a) throws NumericException
	{
		return arccschWithContext(a, defaultContext);
	}

	public static RealValue arccschWithContext(RealValue a, Context c) throws NumericException
	{
		// The reciprocal is computed once and reused for the square and the final sum. For a = 1
		// the result is ln(sqrt(2) + 1), about 0.8814.
		RealValue reciprocal = reciprocalWithContext(a, c);
		RealValue temp = powerWithContext(reciprocal, SmallInteger.TWO, c);

		// ln( sqrt(1 + (1/a)^2) + 1/a )
		return lnWithContext
		(addWithContext(
			powerWithContext(addWithContext(SmallInteger.ONE,
				temp, c),
				RationalNumber.UNIT_FRACTION, c),
			reciprocal, c), c
		);
	}

	/**
    *  Calculate the hyperbolic cos of a real argument.
    **/
   public static RealValue cosh(RealValue a) throws NumericException
   {
		return NumericMath.coshWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the hyperbolic cos of a real argument.
	 **/
	public static RealValue coshWithContext(RealValue a, Context c) throws NumericException
	{
		if (a.isReal())
		{
			return RealMath.cosh((Numeric)a, c);
		}
		else
		{
			// Non-real values use (e^a + e^-a)/2 through the generic dispatchers.
			return NumericMath.divideWithContext(NumericMath.addWithContext(NumericMath.expWithContext(a, c), NumericMath.expWithContext(negateWithContext(a, c), c), c), SmallInteger.TWO, c);
		}
	}

	public static RealValue arccosh(RealValue a) throws NumericException
	{
		return NumericMath.arccoshWithContext(a, defaultContext);
	}

	public static RealValue arccoshWithContext(RealValue a, Context c) throws NumericException
	{
		// Natural logarithm of (a + square root of (a - 1)(a + 1))

		RealValue term = subtractWithContext(a, SmallInteger.ONE, c);
		RealValue secondTerm = addWithContext(a, SmallInteger.ONE, c);
		// The root is taken of each factor separately rather than of a^2 - 1. For real a between
		// -1 and 1, a - 1 is negative and its root goes through the complex path while a + 1 stays
		// real. For a = 2, sqrt(1)*sqrt(3) is about 1.732 and ln(3.732) is about 1.317.
		RealValue sqrt = multiplyWithContext(	powerWithContext(term, RationalNumber.UNIT_FRACTION, c),
			powerWithContext(secondTerm, RationalNumber.UNIT_FRACTION, c), c
		);

		return lnWithContext(addWithContext(a, sqrt, c), c);
	}

	/**
    *  Calculate the hyperbolic tangent of a real argument.
    **/
   public static RealValue tanh(RealValue a) throws NumericException
   {
		return NumericMath.tanhWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the hyperbolic tangent of a real argument.
	 **/
	public static RealValue tanhWithContext(RealValue a, Context c) throws NumericException
	{
		// sinh and cosh are evaluated separately, so a non-real a costs four exp evaluations.
		return NumericMath.divideWithContext(NumericMath.sinhWithContext(a, c), NumericMath.coshWithContext(a, c), c);
	}

   public static RealValue arctanh(RealValue a) throws NumericException
   {
		return NumericMath.arctanhWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the inverse hyperbolic tangent of a real argument.
	 **/
	public static RealValue arctanhWithContext(RealValue a, Context c) throws NumericException
	{
		// At a = 1, term2 is zero, and a = -1 makes term zero; the result then depends on what
		// lnWithContext's dispatch gives for zero.
		RealValue term = addWithContext(SmallInteger.ONE, a, c);
		RealValue term2 = subtractWithContext(SmallInteger.ONE, a, c);
		RealValue ln = subtract4(	lnWithContext(term, c),
			lnWithContext(term2, c)
		);

		return multiplyWithContext(RationalNumber.UNIT_FRACTION, ln, c);
	}

	/**
    *  Calculate the cosecant (1 / sin x) of a real argument.
    **/
   public static RealValue csc(RealValue a) throws NumericException
   {
		return NumericMath.cscWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the cosecant (1 / sin x) of a real argument.
	 **/
	public static RealValue cscWithContext(RealValue a, Context c) throws NumericException
	{
		// Where sin a is exactly zero, such as a = 0, the result is whatever divideWithContext
		// gives for a zero divisor. sec and cot behave the same at zeros of cos and tan.
		return NumericMath.divideWithContext(SmallInteger.ONE, NumericMath.sinWithContext(a, c), c);
	}

	/**
    *  Calculate the secant (1 / cos x) of a real argument.
    **/
   public static RealValue sec(RealValue a) throws NumericException
   {
		return NumericMath.secWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the secant (1 / cos x) of a real argument.
	 **/
	public static RealValue secWithContext(RealValue a, Context c) throws NumericException
	{
		return NumericMath.divideWithContext(SmallInteger.ONE, NumericMath.cosWithContext(a, c), c);
	}

   /**
    *  Calculate the cotangent (1 / tan x) of a real argument.
    **/
   public static RealValue cot(RealValue a) throws NumericException
   {
		return NumericMath.cotWithContext(a, defaultContext);
   }


	/**
	 *  Calculate the cotangent (1 / tan x) of a real argument.
	 **/
	public static RealValue cotWithContext(RealValue a, Context c) throws NumericException
	{
		return NumericMath.divideWithContext(SmallInteger.ONE, NumericMath.tanWithContext(a, c), c);
	}

	/**
	 * @return the negation (-x) of a real parameter
	 **/
	public static RealValue negate(RealValue a) throws NumericException
	{
		return NumericMath.negateWithContext(a, defaultContext);
	}


	/**
	 * @return the negation (-x) of a real parameter
	 **/
	public static RealValue negateWithContext(RealValue a, Context ctx) throws NumericException
	{
		// For a SmallInteger holding Integer.MIN_VALUE, the negation widens to a long value.
		if (a.isReal())
		{
			return ((Numeric)a).negate();			
		}
		else if (a.isComplex()) // Do unary negation for complex numbers.
		{
			return ((ComplexNumber)a).conjugate();			
		}
		else if (a.isInterval())
		{
			return ((RealInterval)a).negate();			
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to negate[" + a + "]", true);
		}
	}
   
   public static RealValue reciprocal(RealValue a) throws NumericException
   {
		return NumericMath.reciprocalWithContext(a, defaultContext);
   }

   public static RealValue reciprocalWithContext(RealValue a, Context ctx) throws NumericException
   {
		// Real and interval values have their own reciprocal; anything else becomes 1/a through
		// divideWithContext's dispatch.
		if (a.isReal())
		{
			return RealMath.reciprocal((Numeric)a, ctx);
		}
		else if (a.isInterval())
		{
			return RealIntervalMath.reciprocal((RealInterval)a, ctx);
		}
		else
		{
			return NumericMath.divideWithContext(SmallInteger.ONE, a, ctx);
		}
   }

     /**
    * @return the real part of a complex number
    **/
   public static RealValue realPart(RealValue a) throws NumericException
   {
		if (a.isReal())
		{
			// If it's real, just return it.
			return a;
		}
		else if (a.isComplex())
		{
			// If it's complex, return the real component.
			return ((ComplexNumber)a).getReal();
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to negate[" + a + "]", false);
		}
   }

   /**
    * @return the imaginary part of a complex number
    **/
   public static RealValue imaginaryPart(RealValue a) throws NumericException
   {
		// Real values return the shared ZERO; values that are neither real nor complex, such as
		// intervals, throw.
		if (a.isReal())
		{
			// Real numbers return zero for the imaginary component.
			return SmallInteger.ZERO;
		}
		else if (a.isComplex())
		{
			// If it's complex, return the imaginary component.
			return ((ComplexNumber)a).getImag();
		}
		else
		{
			throw new BugReportException("NumericMath: invalid argument to Im[" + a + "]", false);
		}
   }

	/**
	 * Returns an approximate base-2 logarithm of a real argument.
	 **/
	public static double approxLog2(RealValue a) throws NumericException
	{
		// Accepts only real values, and the result is a double estimate rather than a Numeric.
		if (a.isReal())
		{
			return RealMath.log2((Numeric)a);
		}
		else
		{
			// Currently, no intervals or complex numbers are supported.
			throw new BugReportException("RealMath.approxLog2 passed non-real argument "
				+ a.toString(), true);
		}
	}

   //////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// INTERVAL FUNCTIONS //////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static RealValue realComponent(RealValue value)
	{
		if (value.isInterval())
		{
			return ((RealInterval)value).getLowerBound();
		}
		else
		{
			return value;
		}
	}

	public static RealValue imagComponent(RealValue value)
	{
		if (value.isInterval())
		{
			return ((RealInterval)value).getUpperBound();
		}
		else
		{
			return value;
		}
	}

	public static RealValue scaleComponent(RealValue value)
	{
		if (value.isInterval())
		{
			return ((RealInterval)value).getMainValue();
		}
		else
		{
			return value;
		}
	}

	/**
	 * Returns the signum of the value.  For a real number this is -1, 0, or 1.
	 * For an interval, it returns an interval of the signums of its bounds
	 * (and of its main value, if it has one).
	 */
	public static RealValue signum(RealValue value) throws NumericException
	{
		// For a real, the result comes from SmallInteger.valueOf, so -1, 0 and 1 are shared cached
		// instances.
		if (value.isReal())
		{
			return SmallInteger.valueOf(((Numeric)value).signum());
		}
		else if (value.isComplex())
		{
			return ComplexMath.signum((ComplexNumber)value);
		}
		else if (value.isInterval())
		{
			// Each bound is signed recursively: [-2, 3] gives [-1, 1], and with a main value of
			// 0.5 the ternary interval is [-1, 1, 1]. A null main value means the interval has
			// only its two bounds.
			RealInterval ival = (RealInterval)value;
			Numeric mainval = ival.getMainValue();
			if (mainval == null)
			{
				return RealInterval.create(signum(ival.getLowerBound()),
					signum(ival.getUpperBound()));
			}
			else
			{
				return RealInterval.createTernaryDefault(
					signum(ival.getLowerBound()),
					signum(mainval),
					signum(ival.getUpperBound()));
			}
		}
		else
		{
            throw new BugReportException("Unsupported type in NumericMath.signum():"+value.getClass().getName(), false);
		}
	}
}
