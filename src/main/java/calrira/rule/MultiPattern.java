/*
 * Pairs a head pattern with a tail expression as two children of a non-terminal expression. It can
 * be compared with other MultiPatterns, but it is not meant to be evaluated or assigned to.
 * Equivalence with another MultiPattern is decided child by child by the inherited childrenEqual,
 * and any other kind of expression never matches.
 */
package calrira.rule;

import calrira.expr.AssignableExpression;
import calrira.expr.AssignmentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.ExpressionFormatter;
import calrira.expr.NonTerminalExpression;

// A pattern made of a head pattern and a tail expression.

public class MultiPattern extends NonTerminalExpression
		implements Pattern, ExpressionFormatter, AssignableExpression {

	private final static boolean verbose = false;
	final public static String typeName = "MultiPattern";

	/**
	 * The constructor is private, so this is the only way to create one, and it forces the head to
	 * be an AnythingPattern.
	 */
	public static MultiPattern of(AnythingPattern head, Expression tail) {
		return new MultiPattern(head, tail);
	}

	private MultiPattern(Expression elt, Expression rest) {
		// Two slots are reserved: child 0 is the head and child 1 is the tail.
		super(2);

		addChild(elt);
		addChild(rest);
	}

	// Expression methods

	public int getPriority() {
		return 30;
	}

	public Expression evaluate(Environment env) {
		env.print("Unexpected eval of MultiPattern.");
		return this;
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isEquivalent(
			Expression b,
			MatchContext context,
			Environment env,
			boolean makeBindings) {
		if (this == b) {
			return true;
		}

		if (b instanceof MultiPattern) {
			return childrenEqual(b, context, env, makeBindings);
		}

		return false;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Each child is appended after a colon, giving MULTIPATTERN:head:tail. If a child lookup
	 * fails, the text built so far is returned.
	 */
	public String format(Environment e, boolean alg) {
		StringBuffer sb = new StringBuffer("MULTIPATTERN");
		int numterms = getArgCount();

		try {
			for (int i = 0; i < numterms; i++) {
				sb.append(":" + e.format(getArg(i), alg));
			}

		} catch (ExpressionFailure ce) {
			System.err.println(
				"Unexpected InvalidChildException in MultiPattern.toString:\n  "
					+ ce);
		}

		return sb.toString();
	}

	/** Return the name of the symbol, or null if it is not a symbol. */
	public String getName() {
		return null;
	}

	/** A MultiPattern cannot be assigned to; this always throws.
	 */
	public void assign(Expression value, Environment env)
			throws AssignmentException {
		throw new AssignmentException(
				"Cannot assign to " + format(env, true), this);
	}

}
