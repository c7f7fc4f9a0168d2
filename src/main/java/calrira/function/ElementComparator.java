/*
 * Declares a three-way comparison of expressions, used by QuickSort and the sorted permutation
 * enumerator.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * Compares two elements, returning -1, 0 or 1.
 */

public interface ElementComparator {
   public int compare(Expression e1, Expression e2, Environment env) throws ExpressionException;
}
