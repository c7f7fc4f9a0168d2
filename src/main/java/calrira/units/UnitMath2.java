package calrira.units;

import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NotANumber;
import calrira.interval.Numeric;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.NumericValue;
import calrira.interval.RationalNumber;
import calrira.interval.RealValue;
import calrira.interval.SmallInteger;
import java.math.BigInteger;
import java.util.Enumeration;

/**
 * Static arithmetic, comparison and conversion helpers for quantities with
 * units.
 */
public class UnitMath2 {

  /**
   * x times u
   */
  public static Quantity2 multiplyByUnit(RealValue x, Quantity2 u) throws NumericException {
    // Both arguments are checked before any arithmetic, so a null fails here with
    // NullPointerException rather than inside NumericMath.
    if (x == null || u == null)
      throw new NullPointerException();

    // Only the number is scaled, and u's unit is kept unchanged because x carries no dimensions.
    return new calrira.units.Quantity(NumericMath.multiply3(x, u.getNumber()),
        u.getUnit());
  }

  /**
   * x divided by u
   */
  public static Quantity2 divideIntoUnit(RealValue x, Quantity2 u) throws NumericException {
    if (x == null || u == null)
      throw new NullPointerException();

    // The number is x over u's number and the unit is u's unit raised to -1. For example, 6
    // divided by 3 m gives 2 with unit m^-1.
    return new calrira.units.Quantity(NumericMath.divide3(x, u.getNumber()),
        UnitMath.power(u.getUnit(), -1));
  }

  /**
   * 1 / u
   */
  public static Quantity2 reciprocal(Quantity2 u) throws NumericException {
    if (u == null)
      throw new NullPointerException();

    // Both parts are inverted, so 4 s becomes 1/4 with unit s^-1.
    return new calrira.units.Quantity(NumericMath.reciprocal(u.getNumber()),
        UnitMath.power(u.getUnit(), -1));
  }

  /**
   * t * u
   */
  public static Quantity2 multiply(Quantity2 t, Quantity2 u) throws NumericException {
    if (t == null || u == null)
      throw new NullPointerException();

    // The numbers multiply and the unit exponents combine through UnitMath.multiply.
    return new calrira.units.Quantity(NumericMath.multiply3(t.getNumber(), u.getNumber()),
        UnitMath.multiply(t.getUnit(), u.getUnit()));
  }

  /**
   * t / u
   */
  public static Quantity2 divide(Quantity2 t, Quantity2 u) throws NumericException {
    if (t == null || u == null)
      throw new NullPointerException();

    // The numbers divide and the unit exponents combine through UnitMath.divide, so equal units
    // give a dimensionless result.
    return new calrira.units.Quantity(NumericMath.divide3(t.getNumber(), u.getNumber()),
        UnitMath.divide(t.getUnit(), u.getUnit()));
  }

  /**
   * This function is passed two units and adds them together.  Both must have
   * the same dimensions.
   */
  public static Quantity2 add(Quantity2 t, Quantity2 u)
      throws ConformanceException, NumericException {
    if (t == null || u == null)
      throw new NullPointerException();

    // Addition needs equal units, and no conversion is tried here. The result keeps t's unit,
    // which equals u's.
    if (!(UnitMath.isEqual(t.getUnit(), u.getUnit())))
      throw new ConformanceException(
          "Cannot add units with different dimensions.");

    return new calrira.units.Quantity(NumericMath.add3(t.getNumber(), u.getNumber()),
        t.getUnit());
  }

  /**
   * This function is passed three units and adds them together.
   */
  public static Quantity2 addThree(Quantity2 t, Quantity2 u, Quantity2 v)
      throws ConformanceException, NumericException {
    // Evaluated left to right, so a mismatch between t and u is reported before v is examined.
    return add(add(t, u), v);
  }

  /**
   * This function subtracts units.  Both must have the same dimensions.
   */
  public static Quantity2 subtract(Quantity2 t, Quantity2 u)
      throws ConformanceException, NumericException {
    if (t == null || u == null)
      throw new NullPointerException();

    // The same equality rule as add applies. The result keeps t's unit.
    if (!(UnitMath.isEqual(t.getUnit(), u.getUnit())))
      throw new ConformanceException(
          "Cannot subtract units with differing dimensions.", t.getUnit(), u.getUnit());

    return new calrira.units.Quantity(NumericMath.subtract4(t.getNumber(), u.getNumber()),
        t.getUnit());
  }

  /**
   * This function raises a number to a power, making sure that the power is
   * dimensionless.
   */
  public static Quantity2 power(Quantity2 t, Quantity2 u)
      throws ConformanceException, NumericException {
    // Make sure the "power" in the second argument is dimensionless.
    if (isDimensionless(u)) {
      // The exponent's number is applied to the value and to every exponent of t's unit, so 3 m to
      // the power 2 gives 9 m^2. A null u has already failed inside isDimensionless.
      return new calrira.units.Quantity(NumericMath.power(t.getNumber(), u.getNumber()),
          UnitMath.raisePower(t.getUnit(), u.getNumber()));
    } else {
      throw new ConformanceException("Exponent is not a dimensionless integer.",
          u.getUnit(), null);
    }
  }

  /**
   * This routine squares a unit.
   */
  public static Quantity2 square(Quantity2 t)
      throws ConformanceException, NumericException {
    // This goes through power so that the dimensionless-exponent check is shared.
    return power(t, Scalar.TWO);
  }

  /**
   * This routine raises a unit to the power Scalar.SPECIAL.
   */
  public static Quantity2 cube(Quantity2 t)
      throws ConformanceException, NumericException {
    // This goes through power and shares its dimensionless-exponent check.
    return power(t, Scalar.SPECIAL);
  }

  /**
   * This routine negates a Unit.
   */
  public static Quantity2 negate(Quantity2 t) throws NumericException {
    // Only the sign of the number changes, and the unit is kept.
    return new calrira.units.Quantity(NumericMath.negate(t.getNumber()), t.getUnit());
  }

  /**
   * This routine formats a Unit in a standard way.
   */
  public static String format(Quantity2 u, EvalContext envParam) {
    RealValue num = u.getNumber();
    // A quantity with no number prints as the not-a-number value instead of failing on toString.
    if (num == null) {
      num = NotANumber.NAN_INSTANCE;
    }
    StringBuffer buf = new StringBuffer(num.toString());
    String unitString = UnitMath.formatUnitsShort(u.getUnit(), envParam);
    // An empty unit string leaves the number alone, with no trailing space.
    if (unitString.length() > 0) {
      buf.append(" " + unitString);
    }
    return new String(buf);
  }

  /**
   * This prints out an entire ResolverTable.
   */
  public static void printUnitTable(ResolverTable unitTable, EvalContext envParam) {
    // Each line is the unit in short form, a tab, then the name, in the order elements() yields them.
    Enumeration e = unitTable.elements();
    String name;
    Quantity2 value;

    while (e.hasMoreElements()) {
      name = (String) e.nextElement();
      // The result is used without a null check, so every enumerated name must resolve.
      value = unitTable.getUnit(name);

      System.out.println(UnitMath.formatUnitsShort(value.getUnit(), envParam) +
          "\t" + name);
    }
  }

  /**
   * This returns true if the quantities have the same dimensions.
   */
  public static boolean haveSameDimensions(Quantity2 x, Quantity2 y) {
    // Only the unit exponents are compared, not the numbers, so 1 m and 5 m have the same
    // dimensions.
    return UnitMath.isEqual(x.getUnit(), y.getUnit());
  }

  /**
   * This function compares units.  Both must have the same dimensions.
   */
  public static int compare(Quantity2 x, Quantity2 y)
      throws ConformanceException, NumericException,
      IntervalOverlapException {
    // First check if the types are the same
    if (!haveSameDimensions(x, y)) {
      // Differing dimensions raise an exception instead of producing an ordering.
      throw new ConformanceException(
          "Cannot compare units with different dimensions.", x.getUnit(), y
              .getUnit());
    }

    // The sign follows NumericMath.compare and is negative when x is smaller.
    return NumericMath.compare(x.getNumber(), y.getNumber());
  }

  public static Quantity2 min(Quantity2 x, Quantity2 y)
      throws ConformanceException, NumericException,
      IntervalOverlapException {
    // On a tie y is returned. A dimension mismatch propagates from compare.
    if (compare(x, y) < 0)
      return x;
    else
      return y;
  }

  public static Quantity2 max(Quantity2 x, Quantity2 y)
      throws ConformanceException, NumericException,
      IntervalOverlapException {
    // On a tie y is returned. A dimension mismatch propagates from compare.
    if (compare(x, y) > 0)
      return x;
    else
      return y;
  }

  /**
   * Test if a quantity is positive.
   */
  public static boolean isPositive(Quantity2 x) throws NumericException,
      IntervalOverlapException {
    try {
      // Only NotRealException is turned into false. Other failures from compare, such as interval
      // overlap, still propagate.
      return NumericMath.compare(x.getNumber(), SmallInteger.ZERO) > 0;
    } catch (NotRealException e) {
      // Values that are not real are not considered positive.
      return false;
    }
  }

  public static boolean isNegative(Quantity2 x) throws NumericException,
      IntervalOverlapException {
    try {
      // Only NotRealException is turned into false. Other failures from compare still propagate.
      return NumericMath.compare(x.getNumber(), SmallInteger.ZERO) < 0;
    } catch (NotRealException e) {
      // Values that are not real are not considered negative.
      return false;
    }
  }

  /**
   * Returns true if the unit can be represented as an integer.
   */
  public static boolean isInteger(Quantity2 u) {
    return (u.getNumber().isRational() && isDimensionless(u));
  }

  /**
   * Determine whether a quantity is dimensionless. It may still have a scale
   * factor.
   */
  public static boolean isDimensionless(Quantity2 u) {
    // Only the unit is examined, so a scale factor in the number does not matter.
    return UnitMath.isDimensionless(u.getUnit());
  }

  /**
   * Finds the floor of a number, making sure that it is dimensionless.
   */
  public static Quantity2 floor(Quantity2 t)
      throws ConformanceException, NumericException {
    // Make sure the number is dimensionless.
    if (isDimensionless(t)) {
      // The unit is kept, and here it has no dimensions.
      return new calrira.units.Quantity(NumericMath.floor(t.getNumber()), t.getUnit());
    } else {
      throw new ConformanceException(
          "Argument to floor must be dimensionless.");
    }
  }

  /**
   * Finds the ceil of a number, making sure that it is dimensionless.
   */
  public static Quantity2 ceil(Quantity2 t)
      throws ConformanceException, NumericException {
    // Make sure the number is dimensionless.
    if (isDimensionless(t)) {
      return new calrira.units.Quantity(NumericMath.ceil(t.getNumber()), t.getUnit());
    } else {
      throw new ConformanceException(
          "Argument to ceil must be dimensionless.");
    }
  }

  /**
   * Take the round of a number, making sure that it is dimensionless.
   */
  public static Quantity2 round(Quantity2 t)
      throws ConformanceException, NumericException {
    // Make sure the number is dimensionless.
    if (isDimensionless(t)) {
      return new calrira.units.Quantity(NumericMath.round(t.getNumber()), t.getUnit());
    } else {
      throw new ConformanceException(
          "Argument to ceil must be dimensionless.");
    }
  }

  /**
   * Returns round(left / right) * right.
   */
  public static Quantity2 roundToMultiple(Quantity2 left, Quantity2 right)
      throws ConformanceException, NumericException {
    // The ratio is dimensionless only when the units match, otherwise round throws
    // ConformanceException. The result carries right's unit.
    final Quantity2 t = round(divide(left, right));
    return multiply(t, right);
  }

  /**
   * Take the truncate of a number, making sure that it is dimensionless.
   */
  public static Quantity2 truncate(Quantity2 t)
      throws ConformanceException, NumericException {
    // Make sure the number is dimensionless.
    if (isDimensionless(t)) {
      return new calrira.units.Quantity(NumericMath.truncate(t.getNumber()), t.getUnit());
    } else {
      throw new ConformanceException(
          "Argument to ceil must be dimensionless.");
    }
  }

  public static long toLong(Quantity2 u) throws NotAnIntegerException {
    // All the conversions below refuse a quantity with dimensions, even one whose number is whole,
    // and throw the shared exception instance.
    if (isDimensionless(u))
      return NumericMath.toLong(u.getNumber());
    else
      throw NotAnIntegerException.INSTANCE;
  }

  public static NumericValue toNumeric(Quantity2 u)
      throws NotAnIntegerException {
    if (isDimensionless(u))
      return NumericMath.toRealNumber(u.getNumber());
    else
      throw NotAnIntegerException.INSTANCE;
  }

  public static int toInt(Quantity2 u) throws NotAnIntegerException {
    if (isDimensionless(u))
      return NumericMath.toInt(u.getNumber());
    else
      throw NotAnIntegerException.INSTANCE;
  }
  
  public static RationalNumber asValue(Quantity2 u)
  throws NotAnIntegerException {
    if (isInteger(u))
      return (RationalNumber) u.getNumber();
    else
      throw NotAnIntegerException.INSTANCE;
}

  public static int toIntRounded(Quantity2 u) throws NotAnIntegerException,
      NumericException {
    // The number is rounded through NumericMath.round before it is narrowed to int.
    if (isDimensionless(u))
      return NumericMath.toInt(NumericMath.round(u.getNumber()));
    else
      throw NotAnIntegerException.INSTANCE;
  }

  public static short toShort(Quantity2 u) throws NotAnIntegerException {
    if (isDimensionless(u))
      return NumericMath.toShort(u.getNumber());
    else
      throw NotAnIntegerException.INSTANCE;
  }


  public static byte toByte(Quantity2 u) throws NotAnIntegerException {
    if (isDimensionless(u))
      return NumericMath.toByte(u.getNumber());
    else
      throw NotAnIntegerException.INSTANCE;
  }

  public static BigInteger toBigInteger(Quantity2 u)
      throws NotAnIntegerException {
    if (isDimensionless(u))
      return NumericMath.toBigInteger(u.getNumber());
    else
      throw NotAnIntegerException.INSTANCE;
  }

  public static Numeric toRealNumber(Quantity2 u) throws NotRealException {
    if (isDimensionless(u)) {
      return NumericMath.toExactInteger(u.getNumber());
    } else
      throw NotRealException.NOT_REAL;
  }

  public static double toDouble(Quantity2 u) throws NotRealException {
    if (isDimensionless(u)) {
      return NumericMath.toExactInteger(u.getNumber()).toDouble();
    } else
      throw NotRealException.NOT_REAL;
  }

  public static float toFloat(Quantity2 u) throws NotRealException {
    if (isDimensionless(u)) {
      // The double is narrowed to float, which loses precision.
      return (float) NumericMath.toExactInteger(u.getNumber()).toDouble();
    } else
      throw NotRealException.NOT_REAL;
  }

  public static RealValue getNumber(Quantity2 u) throws NotRealException {
    if (isDimensionless(u)) {
      // The number is returned as it is, but only after the dimension check.
      return u.getNumber();
    } else
      throw NotRealException.NOT_REAL;
  }

  public static Quantity2 simplify(Quantity2 u) throws NumericException {
    final RealValue a = u.getNumber();
    final RealValue val = NumericMath.abs(a);
    // Identity, not equals, is compared. An equal but distinct value still produces a new
    // Quantity.
    if (val == a)
      return u;
    return new calrira.units.Quantity(val, u.getUnit());
  }

  /**
   * Applies NumericMath.magnitude to the number, keeping the units.  Returns
   * the same object if the number is unchanged.
   * 
   * @throws NumericException
   */
  public static Quantity2 toSIUnits(Quantity2 u) throws NumericException {
    final RealValue a = u.getNumber();
    final RealValue val = NumericMath.magnitude(a);
    // Identity, not equals, is compared. A distinct but equal value is still rewrapped.
    if (val == a)
      return u;
    return new calrira.units.Quantity(val, u.getUnit());
  }

  /**
   * Applies NumericMath.absoluteMagnitude to the number, keeping the units.
   * Returns the same object if the number is unchanged.
   * 
   * @throws NumericException
   */
  public static Quantity2 toCanonical(Quantity2 u) throws NumericException {
    final RealValue a = u.getNumber();
    final RealValue val = NumericMath.absoluteMagnitude(a);
    if (val == a)
      return u;
    return new calrira.units.Quantity(val, u.getUnit());
  }

  /**
   * Returns a UnitValue divided by 2.
   */
  public static Quantity2 halve(Quantity2 u) {
    try {
      // Dividing by a dimensionless two keeps the unit. On NumericException this returns null,
      // which callers must handle.
      return divide(u, Scalar.TWO);
    } catch (NumericException e) {
      // Should never happen.
      System.err.println("Unexpected error in UnitMath.halve:\n  " + e);
      return null;
    }
  }
  
  /**
   * Applies NumericMath.realComponent to the number, keeping the units.
   * Returns the same object if the number is unchanged.
   */
  public static Quantity2 removePrefix(Quantity2 u) {
    final RealValue a = u.getNumber();
    final RealValue val = NumericMath.realComponent(a);
    if (val == a)
      return u;
    return new calrira.units.Quantity(val, u.getUnit());
  }

  /**
   * Applies NumericMath.imagComponent to the number, keeping the units.
   * Returns the same object if the number is unchanged.
   */
  public static Quantity2 toBase(Quantity2 u) {
    final RealValue a = u.getNumber();
    final RealValue val = NumericMath.imagComponent(a);
    if (val == a)
      return u;
    return new calrira.units.Quantity(val, u.getUnit());
  }

  /**
   * Applies NumericMath.scaleComponent to the number, keeping the units.
   * Returns null if that gives null, and the same object if the number is
   * unchanged.
   */
  public static Quantity2 cancelUnits(Quantity2 u) {
    final RealValue a = u.getNumber();
    final RealValue val = NumericMath.scaleComponent(a);
    // A null from scaleComponent is passed through as null instead of being wrapped.
    if (val == null)
      return null;
    if (val == a)
      return u;
    return new calrira.units.Quantity(val, u.getUnit());
  }

  /**
   * Applies NumericMath.realPart to the number, keeping the units.
   * @throws NumericException
   */
  public static Quantity2 toLongNumber(Quantity2 u) throws NumericException {
    // Quantity.of is used here, with no same-object shortcut.
    return Quantity.of(NumericMath.realPart(u.getNumber()), u.getUnit());
  }

  /**
   * Applies NumericMath.imaginaryPart to the number, keeping the units.
   * @throws NumericException
   */
  public static Quantity2 toPlainNumber(Quantity2 u) throws NumericException {
    return Quantity.of(NumericMath.imaginaryPart(u.getNumber()), u.getUnit());
  }

  /**
   * Applies NumericMath.signum to the number, keeping the units.
   * @throws NumericException
   */
  public static Quantity2 toIntegerNumber(Quantity2 u) throws NumericException {
    return Quantity.of(NumericMath.signum(u.getNumber()), u.getUnit());
  }
  
}
