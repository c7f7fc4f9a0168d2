package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * Abstract class definition for a "method", called with:
 *
 * this.method(args)
 *
 * The one argument doMethod subclass can then handle doing its thing.
 */

public abstract class MethodFunction extends AbstractFunction {
    public MethodFunction(boolean spliceChildren) {
        super(1, spliceChildren);
    }

    public Expression evaluateBody(Environment env, Expression args)
        throws ExpressionException {

        // The receiver is the value bound to "this" in the calling environment, not part of the
        // argument list.
        Expression thisObject = env.getSymbolDefinition("this", false).result();

        Expression arg = args.getArg(0);

        // Only the first argument is passed to the method.
        return doMethod(env, thisObject, arg);
    }

    /** Subclasses must implement this to perform the actual method. */
    protected abstract Expression  doMethod(Environment env,
                                            Expression thisObject,
                                            Expression args)
        throws ExpressionException;
}
