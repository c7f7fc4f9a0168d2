package calrira.function;

import calrira.errors.ConformanceException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.EnumerableExpression;
import calrira.expr.Enumerator;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionException2;
import calrira.expr.ExpressionFailure;
import calrira.expr.MultiplyExpression;
import calrira.expr.NumericExpression;
import calrira.expr.UnitsMismatchException;
import calrira.interval.NumericException;

/**
 * Turns arrays and enumerables into the product of their elements.
 */
public class ExpressionReducer {

    /** Reduce expressions that represent aggregates of values into single items.
        If, for example, this is called with an expression that represents an
        array of numeric values, it will reduce that array into the product of
        those values.

        @return the reduced expression.
    */

    public static Expression reduce(Expression e, Environment env)
        throws ExpressionException, ExpressionFailure {

        if (e instanceof ArrayExpression2) {
            return reduceVector( (ArrayExpression2) e, env);
        }

        if (e instanceof EnumerableExpression) {
            return reduceIterator( (EnumerableExpression) e, env);
        }

        // A non-aggregate comes back unchanged and is not evaluated.
        return e;
    }


    private static Expression reduceVector(ArrayExpression2 ae,
                                           Environment env)
        throws ExpressionException, ExpressionFailure {
        int num = ae.getArgCount();

        if (num == 0) {
            // The product of an empty vector is 1.
            return NumericExpression.ONE;
        } else if (num == 1) {
            // The product of a one element vector is just that element.
            return ae.getArg(0);
        } else {
            try {
                Expression mult = MultiplyExpression.combineProduct(ae, env);

                return mult.evaluate(env);
            } catch (ConformanceException e) {
                // Unit conformance failures are reported against the whole array, not a single
                // element.
                throw new UnitsMismatchException(e.getMessage(), ae);
            } catch (NumericException e) {
                throw new ExpressionException2(e.getMessage(), ae);
            }
        }
    }

    /** This must be called on "e" with an EnumerableExpression. */
    private static Expression reduceIterator(EnumerableExpression eexp,
                                             Environment env)
        throws ExpressionException, ExpressionFailure {

        Enumerator enumOfEl = null;
        try {
            enumOfEl = eexp.enumerate(env);

            // We'll place new temporary arrays in here.
            ArrayExpression pendingTempArray = null;

            // When we have a temporary array with this many values,
            // we'll reduce it down to a single value.
            final int REDUCE_THRESHOLD = 1000;

            // The number of arguments in the temp array.
            int argsInTemp = 0;

            Expression elem;

            Expression result = null;

            // Elements are multiplied in batches of REDUCE_THRESHOLD, so no temporary array grows
            // with the length of the enumeration. Each later batch begins with the running
            // product. 2500 elements give batches of 1000, then 1001, then 501 children.
            while ((elem = enumOfEl.nextMatch(env)) != null) {

                if (pendingTempArray == null) {
                    pendingTempArray = new ArrayExpression(1);

                    if (result != null) {
                        // If we have a result from before, add it to the temp
                        // array.
                        pendingTempArray.addChild(result);
                        result = null;
                    }
                }

                pendingTempArray.addChild(elem);
                // Only new elements are counted, not the carried-over product.
                argsInTemp++;

                if (argsInTemp == REDUCE_THRESHOLD) {
                    // We have enough items in the temp array.  Reduce it down
                    // and start filling the temp array again.
                    Expression reduce =
                        MultiplyExpression.combineProduct(pendingTempArray, env );
                    result = reduce.evaluate(env);

                    pendingTempArray = null;
                    argsInTemp = 0;
                }
            }

            if (pendingTempArray != null) {
                // We have a last temp array with items in it, so reduce it to
                // a single value.

                Expression reduce =
                    MultiplyExpression.combineProduct(pendingTempArray, env);
                result = reduce.evaluate(env);
            }

            // An empty enumeration returns null, whereas an empty array reduces to ONE.
            return result;

        } catch (ConformanceException e) {
            throw new UnitsMismatchException(e.getMessage(), eexp);
        } catch (NumericException e) {
            throw new ExpressionException2(e.getMessage(), eexp);
        } finally {
            // The enumerator is released on every exit, including the exception paths.
            if (enumOfEl != null)
                enumOfEl.release();
        }
    }
}
