package calrira.expr;

/**
 * This is a utility class with static member functions that manipulate unit
 * values stored in Expressions.
 */
public class UnitExpressionHelper {

   /**
    * Returns true iff the specified expression is a dimensionless UnitValue.
    */
   public static boolean isUnitless(Expression expression) {
      // Expressions that are not UnitValues give false without further checks.
      if ((expression instanceof UnitValue) &&
          calrira.units.UnitMath2.isDimensionless(((UnitValue) expression).getUnit2()))
         return true;
      else
         return false;
   }
}
