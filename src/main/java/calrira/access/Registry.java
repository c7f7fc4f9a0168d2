package calrira.access;

import java.util.Enumeration;

/**
 * Keyed store filled from added sources, supporting lookup, key listing and removal by key.
 */
public interface Registry {
    public Object getEntry(String key);
    public Enumeration getKeys();
    public void addSource(Source source);
    public void removeEntry(String key);
}
