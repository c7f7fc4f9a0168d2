/*
 * Compares two elements by delegating to ThreeWayComparisonExpression.compareExpressions. It
 * converts that method's two failure kinds into UnsupportedComparisonException, the single error
 * type sorting callers have to catch.
 */
package calrira.function;

import calrira.errors.WrappedCalriraException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ThreeWayComparisonExpression;
import calrira.expr.UnsupportedComparisonException;
import calrira.interval.IntervalOverlapException;

/**
 * Orders elements by their values: units by magnitude, dates by time and
 * strings alphabetically.  Values that cannot be compared, such as a date
 * and a string or two overlapping intervals, raise an exception, which
 * callers take to mean that the elements cannot be sorted.
 */
public class ValueComparator implements ElementComparator {

   public static final ValueComparator INSTANCE = new ValueComparator();

   /**
    * The comparator has no state, so only INSTANCE is used.
    */
   private ValueComparator() {
   }

   /**
    * Returns -1, 0 or 1 as e1 is less than, equal to or greater than e2.
    */
   public int compare(Expression e1, Expression e2, Environment env) throws ExpressionException {
      try {
         return ThreeWayComparisonExpression.compareExpressions(e1, e2, env);
      } catch (WrappedCalriraException wce) {
         // The wrapped failure's message is kept, and the new exception points at e1.
         throw new UnsupportedComparisonException(wce.getMessage(), e1);
      } catch (IntervalOverlapException ioe) {
         // Overlapping intervals get a message naming both values in the environment's format,
         // since the caught exception itself is not passed on.
         throw new UnsupportedComparisonException("Could not compare overlapping intervals " +
                                                  env.format(e1) + " and " + env.format(e2), e1);
      }
   }
}
