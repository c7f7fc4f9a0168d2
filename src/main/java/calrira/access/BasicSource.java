/*
 * Named Source backed by a Hashtable, answering lookups by key and listing its keys.
 */
package calrira.access;

import java.util.Enumeration;
import java.util.Hashtable;

public class BasicSource implements Source {
    private Hashtable entries;
    public String name;

    public BasicSource(String nm) {
        name = nm;
        entries = new Hashtable();
    }
    /**
     * Returns null for an absent key; a null key makes Hashtable throw NullPointerException.
     */
    public Object get(String key) {
        return entries.get(key);
    }
    public Enumeration getNames() {
        return entries.keys();
    }
    public String getName() {
        return name;
    }
}
