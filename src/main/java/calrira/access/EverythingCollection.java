/*
 * Collection named EVERYTHING that includes every member and cannot be altered; its protected
 * constructor lets subclasses narrow includes by name prefix.
 */
package calrira.access;

import java.util.Enumeration;

public class EverythingCollection extends ImmutableGroup implements ResourceCollection {
    private static final String NAME = "EVERYTHING";

    public static final EverythingCollection INSTANCE =
        new EverythingCollection();

    protected EverythingCollection() {}
    public boolean equals(Object obj) {
        return this == obj;
    }

    public String getName() {
        return NAME;
    }
    /**
     * Items and subcollections aren't enumerated; callers get null, not an empty enumeration.
     */
    public Enumeration getItems() {
        return null;
    }
    public Enumeration getSubCollections() {
        return null;
    }
}
