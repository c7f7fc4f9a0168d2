/*
 * Reports a dimension mismatch between two values as a checked CalriraException. Both constructors
 * pass only the message text to the superclass, and that text becomes getMessage().
 */
package calrira.errors;

import calrira.units.Exponents;

/**
 * Thrown when two values do not have the same dimensions where they must,
 * for example when adding meters to seconds.  Callers may pass the
 * dimensions of each side (either may be null); the message describes the
 * mismatch.
 */
public class ConformanceException extends CalriraException
{
    public ConformanceException(String message)
    {
        super(message);
    }

    public ConformanceException(String message, Exponents left, Exponents right)
    {
        super(message);
    }
}
