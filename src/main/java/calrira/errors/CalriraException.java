/*
 * Because it extends Exception, callers must catch or declare every subclass.
 */
package calrira.errors;

/**
 * The checked base class of every error that Calrira reports to a user:
 * numeric, conformance, expression and parser errors.
 */
public class CalriraException extends Exception
{
    public CalriraException(String message)
    {
        super(message);
    }
}
