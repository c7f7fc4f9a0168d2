/*
 * Pairs a fixed name with a Hashtable, so a named group of values can be stored by key, read back
 * and listed.
 */
package calrira.units;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  A named table of values, kept in a Hashtable.  As a UnitProvider it
 *  can be added to a ProviderList, which finds it by its name.
 */
public class NamedTable implements UnitProvider {

    private String name;
    private Hashtable table;

    public NamedTable(String name) {
        this.name = name;
        table = new Hashtable();
    }

    public String getName() {
        return name;
    }

    /** Adds the value under the key, replacing any value there. */
    public void add(String key, Object value) {
        // Hashtable throws NullPointerException for a null key or value, so neither can be stored.
        table.put(key, value);
    }

    public Object get(String key) {
        return table.get(key);
    }

    /** Returns an enumeration of the keys. */
    public Enumeration entries() {
        return table.keys();
    }

}
