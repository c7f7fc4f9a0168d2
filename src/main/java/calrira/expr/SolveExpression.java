/*
 * Holds an equation pair under the " === " operator without solving it. evaluate returns the node
 * itself, so neither side is evaluated. The left side is child 0 and the right side is child 1;
 * any other index throws ExpressionFailure.
 */
package calrira.expr;

import calrira.rule.MatchContext;

public class SolveExpression implements Expression, Operator {
	public static final String SOLVE_NAME = "Solve";

	private Expression left;
	private Expression right;

	public SolveExpression(Expression left, Expression right) {
		this.left = left;
		this.right = right;
	}

	public Expression evaluate(Environment env) throws ExpressionException {
        return this;
	}

	public int getArgCount() {
		return 2;
	}

	public Expression getArg(int i) throws ExpressionFailure {
		if (i == 0) {
			return left;
		} else if (i == 1) {
			return right;
		} else {
			throw new ExpressionFailure("SolveExpression: bad child " + i, this);
		}
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isEquivalent(Expression other, MatchContext c,
		Environment env, boolean strict) {
		if (this == other) return true;

		if (other instanceof SolveExpression) {
			SolveExpression oe = (SolveExpression) other;

			int m = 0;

			if (strict) {
				m = c.getMark();
			}
			// In strict mode the match context is reset to its mark after comparing both sides, so
			// bindings recorded during the comparison are discarded whether or not the sides
			// match.
			try {
				return left.isEquivalent(oe.left, c, env, strict)
					&& right.isEquivalent(oe.right, c, env, strict);
			} finally {
				if (strict) {
					c.resetToMark(m);
				}
			}
		} else {
			return false;
		}
	}

	// Expression API

	public String getTypeName() {
		return SOLVE_NAME;
	}

	// Operator API

	public String getSymbol() {
		return " === ";
	}

	public int getPrecedence() {
		return 40;
	}

	public int getAssociativity() {
		return -1;
	}
}
