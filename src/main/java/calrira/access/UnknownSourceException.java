/*
 * Checked exception for a source name that a collection lookup doesn't recognise.
 */
package calrira.access;

public class UnknownSourceException extends Exception {
    public UnknownSourceException(String msg) {
        super(msg);
    }
}
