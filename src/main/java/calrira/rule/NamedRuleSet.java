/*
 * Applies an ordered list of rules to one expression and stops at the first rule that changes it.
 * SymbolicUtils.applyRule tries each rule, and every attempt is wrapped in a mark and rollback on
 * the shared match context. A successful rewrite can be appended to a caller-supplied log.
 */
package calrira.rule;

import calrira.expr.ArrayExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;

import java.util.Vector;

public class NamedRuleSet implements RuleSet {
	private String name;

	private static final boolean verbose = false;

	private Vector rules;

	public NamedRuleSet(String name) {
		this.name = name;
		rules = new Vector();
	}

	public String getName() {
		return name;
	}

	public void addRule(TransformationRule rule) {
		rules.addElement(rule);
	}

	public Expression apply(
		Expression expr,
		MatchContext context,
		boolean log,
		boolean addRule,
		ArrayExpression choiceLog,
		Environment env)
		throws ExpressionFailure, ExpressionException {

		Expression rulesApplied = expr;

		int numRules = rules.size();
		Expression newExpr = expr;

		// Rules are tried in the order they were added, so earlier rules take precedence.
		for (int i = 0; i < numRules; i++) {
			TransformationRule rule =
				(TransformationRule) rules.elementAt(i);

			Expression left = rule.getLeft();
			Expression condition = rule.getCondition();
			Expression right = rule.getRight();

			Expression oldExpr = newExpr;

			// here the left patterns should be matched with what we've got
			int bindingsStateMark = context.getMark();
			
			try {
				newExpr =
					SymbolicUtils.applyRule(
						newExpr,
						left,
						right,
						condition,
						env,
						context);
			} finally {
				context.resetToMark(bindingsStateMark);
			}

			// Change is detected by object identity. applyRule returning the same object means the
			// rule did not apply.
			if (oldExpr != newExpr) {
				rulesApplied = newExpr;
				if (log) {
					// With addRule each log entry is a pair of the result and the rule that
					// produced it. Otherwise only the result is logged.
					if (addRule) {
						ArrayExpression pair = new ArrayExpression(2);
						pair.addChild(newExpr);
						pair.addChild(rule);
						choiceLog.addChild(pair);
					} else {
						choiceLog.addChild(newExpr);
					}
				}
				return newExpr;
			}
		}

		// Reached only when no rule applied, so this is always the original expr.
		return rulesApplied;
	}

}
