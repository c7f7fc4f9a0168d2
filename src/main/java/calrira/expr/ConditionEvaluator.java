package calrira.expr;

/**
 * This is a utility class with static member functions that evaluates conditions.
 */
public class ConditionEvaluator {


   /**
    * Careful review needs to be made if you make non-Truthable Expressions valid
    * in conditions here.
    */
   public static boolean isConditionTrue(Environment env, Expression cond)
         throws ExpressionException {
      // The symbol test comes first, so a SymbolExpression is false whatever other interface it
      // implements.
      if (cond instanceof SymbolExpression) {
         // An unresolved symbol is treated as false.
         return false;
      } else if (cond instanceof Truthable)
         return ((Truthable) cond).isTrue();
      else if (cond instanceof UndefinedExpression)
         return false;
      else if (cond instanceof ArrayExpression2)
         // Arrays that are not Truthable are "true".
         return true;
      else if (cond instanceof StringExpression)
         return ((StringExpression) cond).getValue().length() > 0;
      else {
         // Any other type is rejected with an exception instead of being given a default truth
         // value.
         throw new UnsupportedComparisonException(
            "Unsupported condition in conditional, condition is " +
            env.format(cond), cond);
      }
   }
}
