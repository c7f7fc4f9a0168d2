/*
 * Sums collections of expressions: evaluateWithin sends arrays to sumVector and enumerables to
 * sumIterator, and leaves anything else alone. Both sums go through AddExpression.simplifySum
 * followed by evaluate. Both turn unit conformance failures into UnitsMismatchException and
 * numeric failures into ExpressionException2, attached to the collection being summed.
 */
package calrira.function;

import calrira.errors.ConformanceException;
import calrira.expr.AddExpression;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.EnumerableExpression;
import calrira.expr.Enumerator;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionException2;
import calrira.expr.NumericExpression;
import calrira.expr.UnitsMismatchException;
import calrira.interval.NumericException;

/**
 * Turns arrays and enumerables into the sum of their elements.  This is the
 * additive counterpart of ExpressionReducer.
 */
public class ListEvaluator {

    private ListEvaluator() {}

    /** Sum the elements of an array or enumerable expression.  Any other
        expression is returned unchanged.

        @return the summed expression.
    */
    public static Expression evaluateWithin(Expression e, Environment env)
        throws ExpressionException {

        if (e instanceof ArrayExpression2)
            return sumVector((ArrayExpression2) e, env);

        if (e instanceof EnumerableExpression)
            return sumIterator((EnumerableExpression) e, env);

        return e;
    }

    private static Expression sumVector(ArrayExpression2 ae, Environment env)
        throws ExpressionException {
        int num = ae.getArgCount();

        if (num == 0) {
            // The sum of an empty vector is 0.
            return NumericExpression.ZERO;
        } else if (num == 1) {
            // A single element is returned as it is, without simplifySum or evaluate.
            return ae.getArg(0);
        } else {
            try {
                return AddExpression.simplifySum(ae, env).evaluate(env);
            } catch (ConformanceException e) {
                throw new UnitsMismatchException(e.getMessage(), ae);
            } catch (NumericException e) {
                throw new ExpressionException2(e.getMessage(), ae);
            }
        }
    }

    /** Adds the elements in batches, so no temporary array grows with the
        length of the enumeration.  An empty enumeration sums to 0. */
    private static Expression sumIterator(EnumerableExpression eexp, Environment env)
        throws ExpressionException {

        // Caps the new elements per batch; the running sum rides along as an extra first child, so
        // a later batch holds up to 1001 children.
        final int REDUCE_THRESHOLD = 1000;

        Enumerator enumOfEl = null;
        try {
            enumOfEl = eexp.enumerate(env);

            ArrayExpression pending = null;
            int argsInTemp = 0;
            Expression result = null;
            Expression elem;

            while ((elem = enumOfEl.nextMatch(env)) != null) {
                if (pending == null) {
                    // Starts a new batch; the running sum moves into it and result is cleared, so
                    // that sum is counted exactly once.
                    pending = new ArrayExpression(1);
                    // Each later batch begins with the running sum.
                    if (result != null) {
                        pending.addChild(result);
                        result = null;
                    }
                }

                pending.addChild(elem);
                argsInTemp++;

                // Example with 2500 elements: the first 1000 give r1, then r1 plus the next 1000
                // give r2, and r2 with the last 500 is summed after the loop.
                if (argsInTemp == REDUCE_THRESHOLD) {
                    result = AddExpression.simplifySum(pending, env).evaluate(env);
                    pending = null;
                    argsInTemp = 0;
                }
            }

            // Sums a partial final batch; when the count was an exact multiple of 1000, pending is
            // null and result already holds the total.
            if (pending != null)
                result = AddExpression.simplifySum(pending, env).evaluate(env);

            if (result == null)
                return NumericExpression.ZERO;

            return result;
        } catch (ConformanceException e) {
            throw new UnitsMismatchException(e.getMessage(), eexp);
        } catch (NumericException e) {
            throw new ExpressionException2(e.getMessage(), eexp);
        } finally {
            // Releases the enumerator whether the sum finished or threw; enumOfEl stays null if
            // enumerate itself failed.
            if (enumOfEl != null)
                enumOfEl.release();
        }
    }
}
