package calrira.expr;

import calrira.errors.ConformanceException;
import calrira.errors.WrappedCalriraException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RealValue;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/** Compares two values and returns 1 if the first is greater than the second,
 * -1 if the first is less than the second, and 0 if they are equal. Will
 * throw an UnsupportedComparisonException if the items cannot be compared. */
public class ThreeWayComparisonExpression extends CachingExpression {
   public static final String COMPARISON_NAME = "ThreeWayComparison";

   public ThreeWayComparisonExpression(Expression left, Expression right) {
      super(2);
      addChild(left);
      addChild(right);
   }

   protected Expression computeValue(Environment context) throws ExpressionException {
      Expression valueLeft = getArg(0).evaluate(context);
      Expression valueRight = getArg(1).evaluate(context);

      try {
         // Any value other than -1, 0 or 1 is reported as an unsupported comparison.
         switch (compareExpressions(valueLeft, valueRight, context)) {
            case -1:
               return NumericExpression.NEG_ONE;
            case 0:
               return NumericExpression.ZERO;
            case 1:
               return NumericExpression.ONE;
            default:
               throw new UnsupportedComparisonException("Could not compare " + context.format(valueLeft) + " and "
                        + context.format(valueRight), this);
         }
      } catch (NumericException nme) {
         // NumericException and IntervalOverlapException are both rewrapped, so callers only see
         // UnsupportedComparisonException.
         throw new UnsupportedComparisonException("Could not compare " + context.format(valueLeft) + " and "
                  + context.format(valueRight) + ":\n " + nme.getMessage(), this);
      } catch (IntervalOverlapException ioe) {
         throw new UnsupportedComparisonException("Could not compare overlapping intervals: " + context.format(valueLeft) + " and "
                  + context.format(valueRight) + ":\n " + ioe.getMessage(), this);
      }
   }

   public boolean isEquivalent(Expression e, MatchContext mc, Environment context, boolean checkPriority) {
      if (this == e) return true;

      if (e instanceof ThreeWayComparisonExpression) {
         return childrenEqual(e, mc, context, checkPriority);
      }

      return false;
   }

   /** Returns -1, 0, or 1 depending on whether the expression given is less than,
    * equal to, or greater than the expression other.  Units, dates and
    * strings can be compared.  Will throw a WrappedCalriraException if the
    * items cannot be compared. */
   public static int compareExpressions(Expression valueLeft, Expression valueRight, Environment context) throws WrappedCalriraException, IntervalOverlapException {
      int result;

      // Only pairs of the same kind compare. Mixed pairs, such as a date and a unit, fall through
      // to the final exception.
      if (valueLeft instanceof UnitValue && valueRight instanceof UnitValue) {
         return compareUnits(((UnitValue) valueLeft).getUnit2(), ((UnitValue) valueRight).getUnit2());
      } else if (valueLeft instanceof DateValueExpression && valueRight instanceof DateValueExpression) {
         // Dates are ordered by their Julian values.
         RealValue j1 = ((DateValueExpression) valueLeft).getDate().getJulian();
         RealValue j2 = ((DateValueExpression) valueRight).getDate().getJulian();
         try {
            return NumericMath.compare(j1, j2);
         } catch (NumericException me) {
            throw new WrappedCalriraException("ThreeWayComparison: cannot compare values.");
         }
      } else if (valueLeft instanceof StringExpression && valueRight instanceof StringExpression) {

         // compareTo can return any int, so it is reduced to its sign. "apple" against "banana"
         // gives a negative number, which becomes -1. Ordering is by UTF-16 code units, so "Z"
         // sorts before "a".
         result = ((StringExpression) valueLeft).getValue().compareTo(((StringExpression) valueRight).getValue());

         if (result < 0)
            return -1;
         if (result > 0)
            return 1;
         else
            return 0;
      }

      throw new WrappedCalriraException("ThreeWayComparison: arguments " + context.format(valueLeft) + " and " + context.format(valueRight) + " are not comparable.");
   }

   /**
    * IntervalOverlapException passes through unwrapped. Conformance and numeric failures become
    * WrappedCalriraException carrying the cause's text.
    */
   public static int compareUnits(Quantity2 theSuperQuantity, Quantity2 theSubQuantity) throws WrappedCalriraException, IntervalOverlapException {
      try {
         return UnitMath2.compare(theSuperQuantity, theSubQuantity);
      } catch (ConformanceException ce) {
         throw new WrappedCalriraException("Units are not conformal in comparison:\n " + ce);
      } catch (NumericException ne) {
         throw new WrappedCalriraException("Units could not be compared:\n " + ne);
      }
   }

   /** Return the name of the type of this expression */
   public String getTypeName() {
      return COMPARISON_NAME;
   }
}
