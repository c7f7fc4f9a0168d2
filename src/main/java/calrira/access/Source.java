package calrira.access;

import java.util.Enumeration;

/**
 * Named set of entries that can be looked up by key and listed.
 */
public interface Source {
    public Object get(String key);
    public Enumeration getNames();
    public String getName();
}
