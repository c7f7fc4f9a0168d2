package calrira.function;

import calrira.expr.ArgumentException;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;

/**
 * A type of function that simply takes a string and returns the result of
 * a function applied to that string.
 */

public abstract class StringFunction extends AbstractFunction {

    public StringFunction(boolean spliceChildren) {
        super(1, spliceChildren);
    }

    public Expression evaluateBody(Environment env, Expression args)
        throws ExpressionException {
        Expression arg1;

        try {
            arg1 = args.getArg(0);
        } catch (ExpressionFailure eif) {
            throw new ArgumentException("Bad child", args);
        }

        // Only a StringExpression is accepted. Its value is the string handed to
        // applyToString.
        if (! (arg1 instanceof StringExpression)) {
            throw new ArgumentException("String Function: Bad argument: " +
                                        env.format(arg1), arg1);
        }

        String arg = ((StringExpression) arg1).getValue();

        String newString = applyToString(arg);

        // The result is always a new StringExpression, whatever the input.
        return new StringExpression(newString);
    }

    /** Subclasses must implement this function to implement their string
        function. */
    protected abstract String applyToString(String value);
}
