package calrira.runtime;

import calrira.units.NamedTable;

public class ClassTable extends NamedTable {

  public ClassTable(String name) {
    super(name);
  }

  /**
   * We can ONLY add objects which implement ClassType.
   */
  public void add(String name, Object instance) {
    // The cast throws ClassCastException for a non-ClassType before anything is added.
    super.add(name, (ClassType)instance);
  }

  public Object get(String name) {
    return super.get(name);
  }
}
