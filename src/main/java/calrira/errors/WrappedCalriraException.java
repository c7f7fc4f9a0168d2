/*
 * Carries another error's message as a NumericException. Only the text is kept, not the original
 * exception object.
 */
package calrira.errors;

import calrira.interval.NumericException;

/**
 * A numeric failure that wraps the description of another error, such as a
 * conformance error found while comparing two values.
 */
public class WrappedCalriraException extends NumericException
{
    public WrappedCalriraException(String message)
    {
        super(message);
    }
}
