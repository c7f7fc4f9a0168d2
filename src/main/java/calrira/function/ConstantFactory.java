package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFactory;
import calrira.expr.StringExpression;

/**
 * A factory that makes StringExpressions of the result of calling the
 * "describe" method on the argument, and passing in the environment.
 */

public class ConstantFactory implements ExpressionFactory {
    /**
     * Shared instance. The factory keeps no state.
     */
    public final static ConstantFactory INSTANCE = new ConstantFactory();

    public Expression makeExpression(Object arg, Environment env) {
        // arg must be a FunctionSignature, or the cast throws ClassCastException.
        return create((FunctionSignature) arg, env);
    }

    public Expression create(FunctionSignature sig, Environment env) {
        String name = sig.describe(env);
        return new StringExpression(name);
    }
}
