/*
 * A named table that finds quantities by unit name and lists those names.
 */
package calrira.units;

import java.util.Enumeration;

public interface UnitTable {
  public Quantity2 lookupUnit(String name);
  public String getName();
  
  public Enumeration unitNames();

}
