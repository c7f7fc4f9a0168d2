/*
 * Carries only a message describing the failed parse or evaluation and adds no state to
 * CalriraException.
 */
package calrira.errors;

/**
 * Thrown by the embedding API (Calrira.parseString and friends) when an
 * input could not be parsed or evaluated.
 */
public class CalriraEvaluationException extends CalriraException
{
    public CalriraEvaluationException(String message)
    {
        super(message);
    }
}
