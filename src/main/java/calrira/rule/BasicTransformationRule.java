/*
 * Holds one rewrite rule as a left pattern, a right replacement and an optional condition. Other
 * code reads the parts through getLeft, getRight and getCondition, or walks them by index as two
 * or three arguments. ExpressionBuilder creates it from a node named TransformationRule.typeName,
 * and NamedRuleSet reads its three parts when it applies a rule.
 */
package calrira.rule;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.ExpressionFormatter;

public class BasicTransformationRule implements TransformationRule,
		ExpressionFormatter {
	private Expression left, right;
	/**
	 * A null condition makes the rule unconditional, and getArgCount then reports 2 instead of 3.
	 */
	private Expression condition;

	public BasicTransformationRule(Expression left, Expression right,
			Expression condition) {
		this.left = left;
		this.right = right;
		this.condition = condition;
	}

	public String format(Environment env, boolean alg) {
		return env.format(left, alg) + " <-> " + env.format(right, alg);
	}
	
	/**
	 * Unlike format, this always passes false for the alg flag, whatever display mode the caller
	 * is using.
	 */
	public String describeShort(Environment env) {
		return env.format(left, false) + " <-> " + env.format(right, false);
	}
	
	// Non-terminal expression methods

	public int getArgCount() {
		if (condition != null) {
			return 3;
		} else {
			return 2;
		}
	}

	/**
	 * Index 2 is valid only when a condition exists, so a rule without a condition throws for i ==
	 * 2, just as it does for any other index.
	 */
	public Expression getArg(int i) throws ExpressionFailure {
		// Do a quick and ignominious role reversal to pretend to be an array
		// expression

		if (i == 0) {
			return left;
		} else if (i == 1) {
			return right;
		} else if (i == 2 && condition != null) {
			return condition;
		} else {
			throw new ExpressionFailure(
					"BasicTransformationRule.getChild:  Invalid child " + i,
					this);
		}
	}

	public boolean isConstant() {
		return false;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	/**
	 * A rule is not meant to be evaluated, so this only logs a warning to standard error and
	 * returns the rule itself.
	 */
	public Expression evaluate(Environment env) throws ExpressionException {
		System.err.println("Unexpected evaluation of BasicTransformationRule");
		return this;
	}

	public boolean isReversible() {
		return false;
	}

	public Expression getCondition() {
		return condition;
	}

	/**
	 * Only the left and right sides are compared. Two rules that differ only in their conditions
	 * therefore count as equivalent.
	 */
	public boolean isEquivalent(Expression b, MatchContext context, Environment env, boolean modContext) {
		if (this == b) {
			return true;
		}
		
		if (b instanceof BasicTransformationRule &&
			left.isEquivalent(((BasicTransformationRule) b).left, context, env, modContext) &&
			right.isEquivalent(((BasicTransformationRule) b).right, context, env, modContext)) {
		
			return true;
		}
		
		return false;
	}

	/**
	 * This returns the same key under which ExpressionBuilder registers the factory that builds
	 * these rules.
	 */
	public String getTypeName() {
		return TransformationRule.typeName;
	}
}
