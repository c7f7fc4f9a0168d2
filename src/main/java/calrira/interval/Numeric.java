package calrira.interval;

/**
 * This is a mixin interface that represents a single actual numeric
 * Value.  (Not a symbolic value.) It is implemented by
 * DecimalNumber, NumericValue, and RationalNumber.
 *
 * @see NumericValue
 * @see DecimalNumber
 * @see RationalNumber
 */
public interface Numeric extends RealValue
{
   public int signum();
   /**
    * The result may be of another class; BigIntegerValue narrows an int-sized result to
    * SmallInteger.
    */
   public Numeric negate();

   public double toDouble();
   public DecimalNumber toFloat(Context context);
}
