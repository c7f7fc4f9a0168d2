package calrira.graphics;

/**
 * An interface for objects which can be refreshed.
 */
public interface Refreshable {
    /**
     * Called to refresh the object. The interface requires nothing beyond this method.
     */
    public void refresh();
}
