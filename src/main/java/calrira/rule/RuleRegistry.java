package calrira.rule;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.ParseException;

/**
 * Owns named rule sets and a current set. New rules are added to the current set, and transforms
 * apply the sets to expressions.
 */
public interface RuleRegistry {
   /*
    * Get the rule set with the indicated name, creating one if needed.
    */
   public RuleSet getRuleSet(String name);

   /*
    * Set the current default rule set to the named set.  The named
    * rule set will be created if necessary.
    */
   public void setCurrentRuleSet(String name);
   /**
    * Returns the set that addRule adds to. After setCurrentRuleSet this is never null.
    */
   public RuleSet getCurrentRuleSet();

   /*
    * Generate a rule from the transformation expression and add it to the
    * current rule set.
    */
   public void addRule(TransformationRule tr, Environment env)
      throws ParseException;

   /*
    * Transform the given expression using all named rule sets.
    */
   public Expression transform(Expression expr, boolean ptv,
		   boolean wrapUnsimplified, Environment env)
						 throws ExpressionFailure, ExpressionException;

   /*
    * Transform the given expression using the indicated named rule sets.
    */
   public Expression transformWithRuleSet(Expression expr,
		   String rulesetName, boolean ptv, boolean wrapUnsimplified, Environment env)
						 throws ExpressionFailure, ExpressionException;


   /*
    * Transform the given expression using all of the indicated named rule
    * sets, in this order.
    */
   public Expression transformWithRuleSets(Expression expr,
		 ArrayExpression2 rulesetNames, boolean ptv,
		 boolean wrapUnsimplified, Environment env)
						 throws ExpressionFailure, ExpressionException;
}
