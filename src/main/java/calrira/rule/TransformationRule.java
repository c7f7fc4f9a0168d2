package calrira.rule;

import calrira.expr.Environment;
import calrira.expr.Expression;

/**
 * This interface is implemented by all classes that represent a rule for
 * transforming expressions.
 */
public interface TransformationRule extends Expression {
	/**
	 * ExpressionBuilder registers the rule factory under this name, and BasicTransformationRule
	 * reports it as its type name.
	 */
	public final static String typeName = "TransformationRule";

	/** Returns a short description of this transformation rule.
	 * @param env the environment used to format sub-expressions. 
	 */
	public String describeShort(Environment env);

	/**
	 * Returns the pattern that this rule matches.
	 */
	public Expression getLeft();

	/**
	 * Returns the replacement for an expression matched by this rule.
	 */
	public Expression getRight();

	/** Returns the condition for applying this rule (or null) */
	public Expression getCondition();
}
