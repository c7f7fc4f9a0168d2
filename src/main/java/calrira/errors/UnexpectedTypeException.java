/*
 * Builds a readable message for a variable whose value does not fit a requested unit or type, in
 * one of two forms.
 */
package calrira.errors;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.interval.NumericException;
import calrira.interval.RealValue;

/**
 * Thrown by the embedding API when a variable's value is not of the type
 * (or in the unit) that was asked for.
 */
public class UnexpectedTypeException extends CalriraException
{
    public UnexpectedTypeException(String key, RealValue value, String unitName, NumericException cause)
    {
        super("Could not set variable \"" + key + "\" to " + value + " " + unitName + ":\n " + cause.getMessage());
        // Chains the numeric failure, so its own stack trace stays reachable through getCause.
        initCause(cause);
    }

    public UnexpectedTypeException(String key, String unitName, Expression value, Environment env)
    {
        // A null value is shown as "undef"; otherwise the environment formats it the way it would
        // for the user.
        super("Variable \"" + key + "\" has value " + (value == null ? "undef" : env.format(value)) +
              ", which cannot be expressed as " + unitName + ".");
    }
}
