/*
 * Implemented by expressions whose value is a Quantity2, returned by getUnit2.
 */
package calrira.expr;

public interface UnitValue extends Validatable {

   String UNIT_NAME = "Unit";
   calrira.units.Quantity2 getUnit2();
}
