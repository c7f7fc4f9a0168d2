package calrira.function;

import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.Enumerator;
import calrira.expr.EnumerableExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.interval.NumericException;

/**
 * A type of function that can map a one argument function over the elements
 * of its argument.
 */

public abstract class MapOverListFunction extends AbstractFunction {

    /**
     * Subclasses are one-argument functions.
     */
    public MapOverListFunction(boolean spliceChildren) {
        super(1, spliceChildren);
    }

    public Expression evaluateBody(Environment env, Expression args)
        throws ExpressionException, NumericException {

        Expression e = args.getArg(0);

        // When this is false, arrays and enumerables reach applyToElement whole, and the subclass
        // must handle them itself.
        if (isListMapped()  ) {

            // Arrays are tested first, so they are walked by index and no enumerator is created
            // for them.
            if (e instanceof ArrayExpression2) {

                ArrayExpression2 ae = (ArrayExpression2) e;
                int num = ae.getArgCount();

                ArrayExpression result = new ArrayExpression(num);

                for (int i=0; i<num; i++) {
                    Expression newExpr = applyToElement(env, ae.getArg(i));
                    result.addChild(newExpr);
                }

                return result;
            } else if (e instanceof EnumerableExpression) {
                EnumerableExpression ee = (EnumerableExpression) e;

                Enumerator enumOfEl = null;
                // The element count is not known in advance. An enumeration that yields nothing
                // produces an empty array.
                ArrayExpression result = new ArrayExpression(0);
                try {

                    enumOfEl = ee.enumerate(env);

                    Expression elem;
                    while ((elem = enumOfEl.nextMatch(env)) != null) {
                        Expression newExpr = applyToElement(env, elem);
                        result.addChild(newExpr);
                    }

                    return result;
                } finally {
                    if (enumOfEl != null)
                        enumOfEl.release();
                }

            }
        }

        // Any other argument is passed through as a single value.
        return applyToElement(env, e);
    }

    /** Returns false by default, so that the argument is passed to
        applyToElement as a whole.  Subclasses may override this to return
        true so that the function is mapped over the elements of an array or
        enumerable argument.

        Note that when this returns false, the subclass must implement
        applyToElement to behave properly if an array or iterator is passed
        in! */
    public boolean isListMapped() {
        return false;
    }

    protected abstract Expression applyToElement(Environment env, Expression e)
        throws ExpressionException, NumericException;
}
