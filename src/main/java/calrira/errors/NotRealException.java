/*
 * Signals a value that is not real. NOT_REAL is a shared instance carrying the standard message,
 * and the constructor allows a custom message.
 */
package calrira.errors;

import calrira.interval.NumericException;

/**
 * Thrown when a value that must be a real number is complex or not a number.
 */
public class NotRealException extends NumericException
{
    public static final NotRealException NOT_REAL = new NotRealException("Value is not a real number.");

    public NotRealException(String message)
    {
        super(message);
    }
}
