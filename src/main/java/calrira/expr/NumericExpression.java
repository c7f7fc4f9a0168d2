/*
 * Wraps one real number as a constant, dimensionless expression that also acts as its own unit
 * quantity, so it can be mixed with unit values in arithmetic. Factory methods send integer inputs
 * in the range -100 to 200 to a shared table of instances, so the same object comes back each time
 * for those values; other values get new instances. Evaluating returns the object itself, and
 * equality compares the number and dimensions against any UnitValue. The product code shown tests
 * terms with == against ONE and NEG_ONE, which only matches values that came from the shared
 * table.
 */
package calrira.expr;

import java.math.BigInteger;
import calrira.interval.BigIntegerValue;
import calrira.interval.ComplexNumber;
import calrira.interval.DecimalNumber;
import calrira.interval.NumericValue;
import calrira.interval.RationalNumber;
import calrira.interval.RealValue;
import calrira.interval.SmallInteger;
import calrira.rule.MatchContext;
import calrira.units.Dimensionless;
import calrira.units.Exponents;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 * An expression for a numeric value.
 */

public final class NumericExpression extends TerminalExpression implements UnitValue, Quantity2 {

  private RealValue value;

  /**
   * Indexed by value + 100, so slot 0 holds -100 and slot 300 holds 200.
   */
  private static final NumericExpression[] CACHE;

  // The following are initialized in the static block.

  /** The common constant 3 */
  public final static NumericExpression THREE;

  /** The common constant 2 */
  public final static NumericExpression TWO;

  /** The common constant 1 */
  public final static NumericExpression ONE;

  /** The common constant 0 */
  public final static NumericExpression ZERO;

  /** The common constant -1 */
    public final static NumericExpression NEG_ONE;

  public final static NumericExpression LARGE_CONSTANT;

  public final static NumericExpression SPECIAL_CONSTANT;

  // Initialize unchanging cached objects.
  static {
    // 301 slots cover -100 through 200 inclusive.
    CACHE = new NumericExpression[201+100];

    // This gets -100 through +200

    for (int i=-100; i<=200; i++) {
      // Subtracting -100 adds 100; for example, i = -1 is stored in slot 99.
      CACHE[i - -100] = new NumericExpression(i);
    }

    // The named constants are taken from the table rather than built fresh, so fromInt(1) == ONE
    // holds.
    THREE = CACHE[3 - -100];
    TWO = CACHE[2 - -100];
    ONE = CACHE[1 - -100];
    ZERO = CACHE[0 - -100];
    NEG_ONE = CACHE[-1 - -100];

    LARGE_CONSTANT = new NumericExpression(RationalNumber.UNIT_FRACTION);
    SPECIAL_CONSTANT = new NumericExpression(
      ComplexNumber.IMAGINARY_UNIT);
  }

  /**
   * Out-of-range values such as 201 or -101 get a fresh, uncached instance; fromInt(200) returns
   * CACHE[300].
   */
  public static NumericExpression fromInt(int value) {
    if (value > 200 || value < -100)
    return new NumericExpression(value);
    return CACHE[value - -100];
  }

  public static NumericExpression fromInteger(Integer value) {
    return fromInt(value.intValue());
  }

  private NumericExpression(int value) {
    this.value = SmallInteger.valueOf(value);
  }

  private NumericExpression(Integer x) {
    this.value = SmallInteger.valueOf(x);
  }

  public static NumericExpression fromLong(Long x) {
    long l = x.longValue();
    // The cast keeps only the low 32 bits, so comparing it back with l detects overflow: 2^32
    // casts to 0, which differs from l, and the value goes to NumericValue.fromLong instead.
    int i = (int)l;
    if (i == l) {
    return fromInt(i);
    }
    return new NumericExpression(NumericValue.fromLong(l));
  }

  private NumericExpression(Long x) {
    value = NumericValue.fromLong(x.longValue());
  }

  public static NumericExpression fromBigInteger(BigInteger b) {
    // Values within int range go through fromInt so that small ones reuse the table.
    if (b.compareTo(BigIntegerValue.INT_MAX) <= 0 &&
    b.compareTo(BigIntegerValue.INT_MIN) >= 0)
    return fromInt(b.intValue());
    else
    return new NumericExpression(b);
  }

  private NumericExpression(BigInteger b) {
    value = NumericValue.fromBigInteger(b);
  }

  private NumericExpression(double value) {
    this.value = new DecimalNumber(value);
  }

  /**
   * Doubles never use the table, even 1.0, so identity checks against ONE fail for them.
   */
  public static NumericExpression fromDouble(double value) {
    return new NumericExpression(value);
  }

  public static NumericExpression fromDoubleBoxed(Double value) {
    return new NumericExpression(value);
  }

  private NumericExpression(Double d) {
    value = new DecimalNumber(d.doubleValue());
  }

  public static NumericExpression fromFloat(Float f) {
    return new NumericExpression(f);
  }

  private NumericExpression(Float f) {
    value = new DecimalNumber(f.floatValue());
  }

  private NumericExpression(DecimalNumber value) {
    this.value = value;
  }

  public static NumericExpression fromValue(RealValue value) {
    // Only values reporting isSmallInteger reach the table; the cast assumes those values are
    // SmallInteger instances.
    if (value.isSmallInteger())
      return fromInt(((SmallInteger)value).toInt());
    else
      return new NumericExpression(value);
  }

  private NumericExpression(RealValue value) {
    this.value = value;
  }

  /**
   * Same as fromValue.
   */
  public static NumericExpression valueOf(RealValue value) {
    return fromValue(value);
  }

  /**
   * Same as fromValue.
   */
  public static NumericExpression fromNumeric(RealValue value) {
    return fromValue(value);
  }

  /**
   * Same as fromBigInteger.
   */
  public static NumericExpression valueOf(BigInteger b) {
    return fromBigInteger(b);
  }

  /**
   * Same as fromDouble.
   */
  public static NumericExpression valueOf(double value) {
    return fromDouble(value);
  }

  /**
   * Same as fromInt.
   */
  public static NumericExpression smallValueOf(int value) {
    return fromInt(value);
  }

  public static NumericExpression fromDecimal(DecimalNumber value) {
    return new NumericExpression(value);
  }

  /**
   * Returns true if the expression is constant, and thus might be eligible
   * for optimization.
   *
   * @return true (this is always a constant expression)
   */
  public final boolean isConstant() { return true; }

  /**
   * Return the Expression representing the value of the computation
   */
  public final Expression evaluate(Environment env) { return this; }

  /**
   * Return the RealValue represented by this number.
   */
  public final RealValue getNumber() {
    return value;
  }

  /**
   * Return the Exponents for this number (Dimensionless.UNITLESS)
   */
  public final Exponents getUnit() {
    return Dimensionless.UNITLESS;
  }

  /**
   * Return the Quantity for this unit implementation (this)
   */
  public final Quantity2 getUnit2() {
    // The expression is its own Quantity2, which is why computeValue can compare a term's unit
    // with NEG_ONE by identity.
    return this;
  }

  public int hashCode() {
    return value.hashCode();
  }

  /**
   * Accepts any UnitValue, not just NumericExpression: it matches when the other quantity's number
   * equals this value and its dimensions agree with these dimensionless ones.
   */
  public boolean equals(Object o) {
    if (!(o instanceof UnitValue)) {
      return false;
    }

    Quantity2 q = ((UnitValue)o).getUnit2();

    if (q.getNumber().equals(value) &&
	    UnitMath2.haveSameDimensions(this, q)) {
	    return true;
	}
	return false;
  }

  public boolean isEquivalent(Expression o, MatchContext context,
                              Environment env, boolean commit) {
    // Ignores the context and commit flag, so matching a number never records bindings.
    return this.equals(o);
  }

  public void validate() {
  }

  public String getTypeName() { return "Unit"; }
}
