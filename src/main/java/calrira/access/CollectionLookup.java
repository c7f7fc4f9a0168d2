/*
 * Maps a source name to a resource collection, failing with PermissionException or
 * UnknownSourceException.
 */
package calrira.access;

public interface CollectionLookup {
    public ResourceCollection lookup(String source)
        throws PermissionException, UnknownSourceException;
}
