package calrira.rule;

import calrira.expr.ArrayExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;

/**
 * This interface is an abstract interface for a named list of rules to apply to 
 * expressions.
 */
public interface RuleSet {
	/**
	 * NamedRuleSet adds log entries only when keepLog is true, and then log must not be null.
	 */
	public String getName();
	
	/**
	 * Adds a TransformationRule to the list of rules in this set
	 *
	 */
	public void addRule(TransformationRule rule);
	
	/**
	 * Applies the ruleset to the specified expression.
	 * 
	 * @param expr the expression to apply the rule to
	 * @param context the MatchContext in which rule applications are performed.
	 * @param keepLog if true, a list of the applied rules will be kept.
	 * @param framesToo if true, each log entry is a pair of the result and
	 *      the rule that produced it.
	 * @param log the list that receives the log entries.
	 * @param env the Environment used to format output and to run the ruleset.
	 */
        
	public Expression apply(Expression expr, MatchContext context, 
		boolean keepLog, boolean framesToo, 
		ArrayExpression log, Environment env)
		throws ExpressionFailure, ExpressionException;

}
