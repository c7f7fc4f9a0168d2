/*
 * Orders elements by passing every comparison to ValueComparator.INSTANCE. The exceptions that
 * comparator raises for values that cannot be ordered are what make this one strict.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * The ordering used for permutations when no comparator is given.  It is
 * strict: two elements compare equal only if their values are equal, and
 * elements whose values cannot be ordered are an error rather than being
 * treated as equal.
 */
public class StrictComparator implements ElementComparator {

   public static final StrictComparator INSTANCE = new StrictComparator();

   /**
    * The comparator has no state, so only INSTANCE is used.
    */
   private StrictComparator() {
   }

   public int compare(Expression e1, Expression e2, Environment env) throws ExpressionException {
      // Results and exceptions from ValueComparator pass through untouched; nothing is mapped to 0
      // here.
      return ValueComparator.INSTANCE.compare(e1, e2, env);
   }
}
