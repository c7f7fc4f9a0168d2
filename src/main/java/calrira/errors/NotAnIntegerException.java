/*
 * A NumericException with a fixed message and no per-instance data, so the shared INSTANCE can be
 * thrown. Its stack trace records where INSTANCE was created, not where it is thrown.
 */
package calrira.errors;

import calrira.interval.NumericException;

/**
 * Thrown when a value that must be an integer is not one.  It carries no
 * state, so the one shared instance is thrown.
 */
public class NotAnIntegerException extends NumericException
{
    public static final NotAnIntegerException INSTANCE = new NotAnIntegerException();

    public NotAnIntegerException()
    {
        super("Value is not an integer.");
    }
}
