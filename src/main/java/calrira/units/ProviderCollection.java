package calrira.units;

import java.util.Enumeration;

/**
 *  A collection of unit providers, asked in the order they were added.
 *  Provider names are unique within the collection.
 */
public interface ProviderCollection {

    /**
     * Gets the value associated with the name from the first provider
     * that has one, or {@code null}.
     */
    public Object get(String s);

    /**
     * Adds a provider, unless one of the same name is already there.
     */
    public void add(UnitProvider provider);

    /** Removes the provider with the given name, if there is one. */
    public void remove(String name);

    /** Returns the provider with the given name, or {@code null}. */
    public UnitProvider find(String name);

    /** Returns an enumeration of the names in all the providers. */
    public Enumeration elements();

}
