/*
 * Limits a named table to Quantity2 values: add casts each value, so any other kind throws
 * ClassCastException before it is stored.
 */
package calrira.units;

/**
 * A named table of units.  The parser adds the units that a source
 * defines to the table of its source name.
 */
public class Image2 extends NamedTable {

  public Image2(String name) {
    super(name);
  }

  /**
   * We can ONLY add objects which implement Quantity2.
   */
  public void add(String name, Object unit) {
    super.add(name, (Quantity2)unit);
  }

}
