package calrira.interval;

import calrira.errors.CalriraException;

/**
 * Abstract, so only subclasses are thrown. The message passes straight to CalriraException.
 */
public abstract class NumericException extends CalriraException {
    public NumericException(String message) {
         super(message);
    }
}
