/*
 * Implements the assignment operator. evaluate computes the right-hand value first, passes it to
 * the target's assign, and returns that same value, so an assignment can sit inside a larger
 * expression. The target is child 0 and the value is child 1, and isEquivalent compares the two
 * pairwise.
 */
package calrira.expr;

import calrira.rule.MatchContext;

public class AssignmentExpression implements Expression, Operator {
	public static final String ASSIGNMENT_NAME = "Assignment";

	private AssignableExpression target;
	private Expression value;

	public AssignmentExpression(AssignableExpression target,
							   Expression value) {
		this.target = target;
		this.value = value;
	}

	public Expression evaluate(Environment env)
			throws ExpressionException {
		// First, evaluate the child
		Expression returnValue = value.evaluate(env);
		// Only an AssignmentException is rethrown with this node attached; any other
		// ExpressionException from assign passes through unchanged.
		try {
			// Now, assign the target to that value
			target.assign(returnValue, env);
		} catch (AssignmentException ae) {
			// Rethrow in the context of this expression.
			throw new AssignmentException(ae.getMessage(), this);
		}
		// Finally, return the value that was assigned
		return returnValue;
	}

	public int getArgCount() {
		return 2;
	}

	public Expression getArg(int i) throws ExpressionFailure {
		if (i == 0) {
			return target;
		} else if (i == 1) {
			return value;
		} else {
			throw new ExpressionFailure("AssignmentExpression: bad child " + i, this);
		}
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isEquivalent(Expression other, MatchContext c,
		Environment env, boolean strict) {
		if (this == other) return true;

		if (other instanceof AssignmentExpression) {
			AssignmentExpression oe = (AssignmentExpression) other;

			int m = 0;

			// In strict mode the match context is marked first and reset in the finally block, so
			// bindings made while comparing the children are discarded whether or not the children
			// match.
			if (strict) {
				m = c.getMark();
			}
			try {
				return target.isEquivalent(oe.target, c, env, strict)
					&& value.isEquivalent(oe.value, c, env, strict);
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
		return ASSIGNMENT_NAME;
	}

	// Operator API

	public String getSymbol() {
		return " = ";
	}

	public int getPrecedence() {
		return 30;
	}

	public int getAssociativity() {
		return -1;
	}
}
