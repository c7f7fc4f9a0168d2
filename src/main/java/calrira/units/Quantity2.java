/*
 * A quantity: a real number paired with its unit exponents.
 */
package calrira.units;

import calrira.interval.RealValue;

public interface Quantity2 {
  public RealValue getNumber();
  public Exponents getUnit();
}
