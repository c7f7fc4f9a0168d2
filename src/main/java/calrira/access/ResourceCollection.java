package calrira.access;

import java.util.Enumeration;

/**
 * Resource that is also a container, enumerating its items and subcollections.
 */
public interface ResourceCollection extends Resource, Container2 {
    public Enumeration getItems();
    public Enumeration getSubCollections();
}
