/*
 * Computes the remainder of one unit value by another of the same dimensions. It evaluates both
 * children, checks that they are UnitValues, then takes the remainder of their numbers.
 */
package calrira.expr;

import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RealValue;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/** A binary "mod" expression that returns the remainder of the first
 * value divided by the second.  Both arguments must be units with the
 * same dimensions.  If they are dimensionless, the result is a number;
 * otherwise it has the unit of the first argument. */
public class ModulusExpression extends CachingExpression {
   public static final String MOD_NAME = "mod";

   public ModulusExpression(Expression n, Expression m) {
      super(2);
      addChild(n);
      addChild(m);
   }

   protected Expression computeValue(Environment context) throws ExpressionException {
      Expression a = getArg(0).evaluate(context);
      Expression b = getArg(1).evaluate(context);

      Quantity2 theSuperQuantity;
      Quantity2 theSubQuantity;

      // Anything other than two UnitValues, such as a string or a date, is rejected before any
      // arithmetic.
      if (  a instanceof UnitValue && b instanceof UnitValue ) {
         UnitValue su = (UnitValue) a;
         theSuperQuantity = su.getUnit2();
         UnitValue sub = (UnitValue) b;
         theSubQuantity = sub.getUnit2();
      } else
         throw new ArgumentException("Arguments to modulus must be conformal units.", this);

      RealValue remainder;

      try {
         if (UnitMath2.haveSameDimensions(theSuperQuantity, theSubQuantity)) {
            // The numbers are used as getNumber returns them, with no conversion step here, e.g. 7
            // m mod 2 m takes the remainder of 7 by 2, which is 1.
            remainder = NumericMath.remainder(theSuperQuantity.getNumber(), theSubQuantity.getNumber());

            // A dimensionless result comes back as a plain number. Otherwise the remainder keeps
            // the first argument's unit, so 7 m mod 2 m is 1 m.
            if (UnitMath2.isDimensionless(theSuperQuantity))
               return NumericExpression.fromValue(remainder);
            else
               return UnitExpression.of(calrira.units.Quantity.of(remainder, theSuperQuantity.getUnit()));
         }
      } catch (NumericException ce) {
         // Numeric failures from the dimension check or the remainder are rethrown as
         // ArgumentException carrying the cause's text.
         throw new ArgumentException("Arguments to modulus must be conformal units:\n " + ce, this);
      }

      // Reached only when the dimensions differ, e.g. metres mod seconds.
      throw new ArgumentException("Arguments to modulus must be conformal units.", this);
   }

   public boolean isEquivalent(Expression e, MatchContext mc, Environment context, boolean checkPriority) {
      if (this == e) return true;

      if (e instanceof ModulusExpression) {
         return childrenEqual(e, mc, context, checkPriority);
      }

      return false;
   }

   public String getTypeName() {
      return MOD_NAME;
   }

}
