/*
 * Runs the transform built-in: once the security check returns, the expression goes to the
 * environment's rule registry, and the type of the second argument picks between the single-set
 * and the list-of-sets entry point.
 */
package calrira.rule;

import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression2;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.function.BinaryFunction;

/**
 * The built-in transform[expr, name] applies the rules of the named rule set to an expression
 * and returns the result. The second argument may also be a list of names, whose sets are
 * applied in the order given. The security checker must allow transforms first.
 */
public class TransformFunction extends BinaryFunction {

   public static final String NAME = "transform";

   public static final TransformFunction INSTANCE = new TransformFunction();

   private TransformFunction() {
      super(false);
   }

   protected Expression compute(Environment env, Expression expr, Expression names)
      throws ExpressionException {
      // The check comes before the registry is fetched, so no rule runs unless it returns
      // normally.
      env.getSecurityChecker().checkTransform();

      RuleRegistry rules = env.getRuleRegistry();

      // A string names one set. An ArrayExpression2 is passed to the registry whole, and the
      // registry walks the list. Both calls pass the same two false flags.
      if (names instanceof StringExpression)
         return rules.transformWithRuleSet(expr,
            ((StringExpression)names).getValue(), false, false, env);
      else if (names instanceof ArrayExpression2)
         return rules.transformWithRuleSets(expr, (ArrayExpression2)names,
            false, false, env);
      else
         throw new ArgumentException(
            "Second argument to transform[expr, name] must be the name of a rule set or a list of names.",
            names);
   }
}
