/*
 * Orders [name, complexity] pairs for sorting: the complexity at index 1 is compared first, and
 * the name at index 0 breaks ties. Comparison failures are written to the environment's output,
 * and the pair is then reported as equal.
 */
package calrira.rule;

import calrira.errors.WrappedCalriraException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.ThreeWayComparisonExpression;
import calrira.function.ElementComparator;
import calrira.interval.IntervalOverlapException;

/**
 * A comparator for [name, complexity] pair expressions.  It compares the
 * complexities first, and the names if the complexities are equal.
 */

public class ComplexityComparator implements ElementComparator {
    /**
     * Shared instance; the private constructor keeps other code from making more.
     */
    public final static ComplexityComparator INSTANCE =
        new ComplexityComparator();

    private ComplexityComparator() {
    }

    public int compare(Expression a1, Expression b1, Environment env) {

        try {
            Expression a2, b2;

            // With this order, ["x", 1] sorts before ["a", 3] despite the names, while ["a", 2]
            // and ["b", 2] are settled only by the name check below.
            a2 = (a1).getArg(1);
            b2 = (b1).getArg(1);

            // Compare the complexities.

            int comp = ThreeWayComparisonExpression.compareExpressions(a2, b2, env);
            if (comp != 0)
                return comp;

            a2 = (a1).getArg(0);
            b2 = (b1).getArg(0);

            // Compare the names.
            comp = ThreeWayComparisonExpression.compareExpressions(a2, b2, env);

            return comp;
        } catch (ExpressionFailure oe) {
            // Each caught failure is printed and falls through to return 0, so the two pairs count
            // as equal and the sort goes on.
            env.outputln("Unexpected InvalidChildException when sorting in" +
                                 " getUnknownsByComplexity.\n" + oe);
        } catch (WrappedCalriraException nce) {
            env.outputln("Unexpected NotComparableException when sorting in" +
                                 " getUnknownsByComplexity.\n" + nce);
        } catch (IntervalOverlapException ieoce) {
            env.outputln("Unexpected OverlapException when sorting in" +
                                 " getUnknownsByComplexity.\n" + ieoce);
        }

        return 0;
    }
}
