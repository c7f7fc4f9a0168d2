package calrira.rule;

import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.NonTerminalExpression;
import calrira.expr.ParseException;
import calrira.expr.StringExpression;

import java.util.Hashtable;
import java.util.Vector;

/**
  This class maintains a list of rules and manages the application of
  rules to the stream of incoming expressions.
*/
public class RuleManager implements RuleRegistry {
   // List of rule sets, referenced by name.
   private Hashtable ruleSets; // of NamedRuleSet, by name

   // List of rulesets as vector, in order
   private Vector ruleSetList;

   // The default rule set to which new rules are added.
   private RuleSet currentRuleSet;

   // The name of the default ruleset.
   public final static String DEFAULT_NAME = "default";

   public final static StringExpression SIMPLIFICATION_MARKER =
      new StringExpression("(After default simplification applied)");


   /**
    * The default set is created here, so it is always first in ruleSetList and transform() applies
    * it before any set created later.
    */
   public RuleManager() {
      ruleSets = new Hashtable();
      ruleSetList = new Vector();
      currentRuleSet = getRuleSet(DEFAULT_NAME);
   }

   /*
    * Get the rule set with the indicated name, creating one if needed.
    */
   public RuleSet getRuleSet(String name) {
      if (name == null)
         name = DEFAULT_NAME;

      RuleSet rs = (RuleSet) ruleSets.get(name);

      if (rs == null) {
         rs = new NamedRuleSet(name);
         ruleSets.put(name, rs);
         // ruleSetList keeps sets in creation order, which is the order transform() applies them
         // in.
         ruleSetList.addElement(rs);
      }

      return rs;
   }

   /*
    * Set the current default rule set to the named set.  The named
    * rule set will be created if necessary.
    */
   public void setCurrentRuleSet(String name) {
      if (name == null)
         name = DEFAULT_NAME;

      currentRuleSet = getRuleSet(name);
   }

   public RuleSet getCurrentRuleSet() {
      return currentRuleSet;
   }



   /*
    * Generate a rule from the transformation expression and add it to the
    * current rule set.
    */
   public void addRule(TransformationRule tr, Environment env)
				  throws ParseException {
      // A new rule needs the security checker's permission.
      env.getSecurityChecker().checkTransformRule();

      // One transformation may expand into several rules. All of them go into the current set in
      // the order expandAll returns them.
      try {
         Vector v = SymbolicUtils.expandAll(tr, env);

         int s = v.size();
         for (int i=0; i<s; i++) {
            currentRuleSet.addRule((TransformationRule)v.elementAt(i));
         }
         return;
      } catch (ExpressionFailure iace) {
         System.err.println("InvalidChildException when adding transformation rule.\n "
            + iace);
      } catch (ExpressionException ee) {
         System.err.println("EvaluationException when adding transformation rule.\n "
            + ee);
      }
   }

   /*
    * Apply all rules in the vector rulesets to the nonterminal expression in
    * the term list.
    */
   private static Expression applyRuleSets(Expression expr, Vector rulesets,
		boolean ptv, boolean wrapUnsimplified, Environment env)
				   throws ExpressionFailure, ExpressionException {
      int s = rulesets.size();

      Expression treeBefore;
      Expression treeAfter = expr;
      ScopedMatchContext matchContext = new ScopedMatchContext();

      // Array of trace lines if enabled
      ArrayExpression trace = null;
      // With ptv set, the result is the trace array, not the transformed tree. Its first entry is
      // the input, paired with SIMPLIFICATION_MARKER when wrapUnsimplified is set.
      if (ptv) {
         trace = new ArrayExpression(1);
         if (wrapUnsimplified) {
            NonTerminalExpression e2 = new ArrayExpression(2);
            e2.addChild(treeAfter);
            e2.addChild(SIMPLIFICATION_MARKER);
            trace.addChild(e2);
         } else
            trace.addChild(treeAfter);
      }

      // Each rule application may make the tree equivalent, so keep
      // trying the rules until no match.
      do {
         // Each pass runs every set in list order. Passes repeat until a whole pass leaves the
         // tree strictly equivalent to how it started.
         treeBefore = treeAfter;
         for (int i=0; i < s; i++) {
            RuleSet rs = (RuleSet)rulesets.elementAt(i);

            treeAfter = rs.apply(treeAfter, matchContext, ptv, wrapUnsimplified, trace, env);
         }
      } while (!treeBefore.isEquivalent(treeAfter, matchContext, env, true));

      if (ptv)
         return trace;
      else
         return treeAfter; // which is equivalent to treeBefore
   }

   /*
    * Transform the given expression using all named rule sets.
    */
   public Expression transform(Expression expr, boolean ptv,
		  boolean wrapUnsimplified, Environment env)
						 throws ExpressionFailure, ExpressionException {
      return applyRuleSets(expr, ruleSetList, ptv, wrapUnsimplified, env);
   }

   /*
    * Transform the given expression using all of the indicated named rule
    * sets, in this order.
    */
   public Expression transformWithRuleSets(Expression expr,
		 ArrayExpression2 rulesetNames, boolean ptv,
		 boolean wrapUnsimplified, Environment env)
						 throws ExpressionFailure, ExpressionException {
      // The names are cast to StringExpression, so each element must be one. The sets are applied
      // in the order given.
      int s = rulesetNames.getArgCount();
      Vector list = new Vector(s);
      boolean found = false;

      // Build vector of rulesets from vector of names.  Find name, create it
      // if necessary.
      for (int i=0; i<s; i++) {
         RuleSet rs = getRuleSet(((StringExpression)(rulesetNames.getArg(i))).
									 getValue());
         if (rs != null) {
            found = true;
            list.addElement(rs);
         }
      }

      // getRuleSet creates any missing set, so this early return happens only for an empty name
      // list.
      if (!found)
         return expr;

      // Apply rules from vector
      return applyRuleSets(expr, list, ptv, wrapUnsimplified, env);
   }

   /*
    * Transform the given expression using the indicated named rule sets.
    */
   public Expression transformWithRuleSet(Expression expr,
		  String rulesetName, boolean ptv, boolean wrapUnsimplified, Environment env)
						 throws ExpressionFailure, ExpressionException {
      // Create a vector of size 1 with this ruleset.
      Vector list = new Vector(1);

      // A missing set is created, so an unknown name applies an empty set and returns an
      // equivalent tree.
      RuleSet rs = getRuleSet(rulesetName);
      if (rs == null)
         return expr;

      list.addElement(rs);
      return applyRuleSets(expr, list, ptv, wrapUnsimplified, env);
   }
}
