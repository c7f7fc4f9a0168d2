package calrira.expr;

import calrira.rule.MatchContext;

/**
 *
 * This implements quantities with units attached.
 *
 */

public final class UnitExpression extends TerminalExpression implements UnitValue {

   /**
    * The units that we actually use (calrira.units.Quantity2 objects).
    */
   private calrira.units.Quantity2 unit;


   /**
    * Private, so instances come only from of(), which never wraps a dimensionless quantity; every
    * UnitExpression has dimensions.
    */
   private UnitExpression(calrira.units.Quantity2 u) {
      unit = u;
   }

   /**
    * Dimensionless quantities come back as a NumericExpression, which is why the return type is
    * UnitValue.
    */
   public static UnitValue of(calrira.units.Quantity2 u) {
      if (calrira.units.UnitMath2.isDimensionless(u)) {
         // If it's dimensionless, return a NumericExpression.
         return NumericExpression.fromValue(u.getNumber());
      } else { // Not dimensionless -- create a new UnitExpression.
         return new UnitExpression(u);
      }
   }

   public final calrira.units.Quantity2 getUnit2() {
      return unit;
   }

   public final boolean isConstant() {
      return true;
   }

   /**
    * A UnitExpression evaluates to itself.
    */
   public final Expression evaluate(Environment var) {
      return this;
   }

   public boolean isEquivalent(Expression template, MatchContext matchConstraints, Environment env, boolean permitExtraTerms) {
      return equals(template);
   }
   
   /**
    * Returns a hashcode based on the value of this object.
    */
   public int hashCode() {
      // Hashes only the number, ignoring dimensions, so 3 m and 3 s share a hash code.
      return unit.getNumber().hashCode();
   }

   /**
    * Checks for semantic equality of this object and another.
    */
   public boolean equals (Object other) {
      if (this == other) return true;

      if (other instanceof UnitValue) {
         calrira.units.Quantity2 q2 = ((UnitValue) other).getUnit2();

         // Dimensions must match before numbers are compared; 3 m never equals 3 s.
         if (calrira.units.UnitMath2.haveSameDimensions(unit, q2)) {
            try {
               // A numeric compare lets equal values held in different number representations
               // count as equal.
               return calrira.interval.NumericMath.compare(q2.getNumber(), unit.getNumber()) == 0;
            } catch (Exception e) {
               // If the numbers can't be compared numerically, compare them
               // using equals instead.
               return q2.getNumber().equals(unit.getNumber());
            }
         }
      }

      // Different types of expressions are not the same.
      return false;
   }

   public void validate() {
      // Nothing to check; instances are only created through of().
   }

   public String getTypeName() { return "Unit"; }
}
