/*
 * NodeException variant carrying only a message, for changes a node doesn't support.
 */
package calrira.access;

public class UnsupportedAlterationException extends NodeException {
    public UnsupportedAlterationException(String msg) {
        super(msg);
    }
}
