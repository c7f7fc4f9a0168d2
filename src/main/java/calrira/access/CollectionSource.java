package calrira.access;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Package-private Source holding resource collections by name, seeded with the EVERYTHING
 * collection so a registry it is added to can find that name.
 */
class CollectionSource implements Source {
    private static final String NAME = "MagicCollectionSource";
    private Hashtable collections;

    public CollectionSource() {
        collections = new Hashtable(5);
        // Keyed by getName(), so lookups use "EVERYTHING".
        ResourceCollection everything = EverythingCollection.INSTANCE;
        collections.put(everything.getName(), everything);
    }
    public ResourceCollection getCollection(String name) {
        return(ResourceCollection)collections.get(name);
    }
    public Enumeration getNames() {
        return collections.keys();
    }
    public String getName() {
        return NAME;
    }
    /**
     * Same lookup as getCollection, typed as Object to satisfy Source; unknown names give null.
     */
    public Object get(String name) {
        return getCollection(name);
    }
}
