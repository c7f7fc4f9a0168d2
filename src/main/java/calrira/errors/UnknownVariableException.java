/*
 * Puts the key in quotes in the message, in the form: Unknown variable "x".
 */
package calrira.errors;

/**
 * Thrown by the embedding API when a named variable is not defined.
 */
public class UnknownVariableException extends CalriraException
{
    public UnknownVariableException(String key)
    {
        super("Unknown variable \"" + key + "\".");
    }
}
