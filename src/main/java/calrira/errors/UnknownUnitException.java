/*
 * Names both the unknown unit and the variable it was used with, in the form: Unknown unit
 * "furlong" used with variable "x".
 */
package calrira.errors;

/**
 * Thrown by the embedding API when a named unit is not defined.
 */
public class UnknownUnitException extends CalriraException
{
    public UnknownUnitException(String key, String unitName)
    {
        super("Unknown unit \"" + unitName + "\" used with variable \"" + key + "\".");
    }
}
