package calrira.runtime;

import calrira.units.UnitProvider;

import java.util.Enumeration;

/**
 * Base interface for a table storing Calrira class descriptions.
 */
public interface ClassRegistry
{   public ClassType findClass(String name);

    public Enumeration elements();

    public void add(UnitProvider value);
    public void remove(String key);

    public UnitProvider find(String key);
}
