package calrira.runtime;

import java.util.Enumeration;

/**
 * A registry of interface declarations, indexed by name.
 * @see ClassDeclaration
 */
public interface InterfaceRegistry {

  /**
   * Returns null when no interface has this name, as CalriraClassConstraintSource relies on.
   */
  public ClassDeclaration findInterface(String name);

  public Enumeration elements();

  public void add(calrira.units.UnitProvider prov);

  public void remove(String name);

  public calrira.units.UnitProvider find(String name);

}
