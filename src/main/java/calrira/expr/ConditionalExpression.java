package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This class represents a simple if expression.
 * E.g. if a==b  then 1 else 2
 */
public class ConditionalExpression extends CachingExpression {

    /**
     * The type name is "Conditional", not the source keyword.
     */
    public static final String CONDITIONAL_KEYWORD = "Conditional";

    /**
     * Create a conditional expression with an else clause
     * @param condition the condition for the if statement
     * @param consequent the expression to be evaluated if the 
     *                  condition is true
     * @param alternative the expression to be evaluated if the
     *                    condition is false
     */
    public ConditionalExpression(Expression condition,
                                 Expression consequent,
                                 Expression alternative) {
        super(3);
        addChild(condition);
        addChild(consequent);
        addChild(alternative);
    }

    /**
     * Create a conditional expression with no else clause.
     * If the condition evaluates to false and there is no else
     * clause, the void expression will be returned.
     * @param condition the condition for the if as specified
     * @param consequent the expression to be evaluated if the 
     *                  condition is true
     */
    public ConditionalExpression(Expression condition,
                                 Expression consequent) {
        super(2);
        addChild(condition);
        addChild(consequent);
    }

    protected Expression computeValue(Environment env)
        throws ExpressionException {

        // Only one branch is ever evaluated. ConditionEvaluator decides truth from the evaluated
        // condition.
        if (ConditionEvaluator.isConditionTrue(env, getArg(0).evaluate(env))) {
            return getArg(1).evaluate(env);
        } else {
            // The two-child form, with no else clause, yields void on a false condition.
            if (getArgCount() == 3) {
                return getArg(2).evaluate(env);
            } else {
                // Void rather than a boolean, so a false if without else produces no value.
                return VoidExpression.INSTANCE;
            }
        }
    }

    /** 
     * Attempt to match self, other, with is-equivalent-to relation.
     * Checks if two expressions represent the same thing, with the
     * proviso that units can be anything of suitable dimensionality.
     *
     *
     * @see Expression.isEquivalent() for comparison with other methods to 
     * test expressions for equality.
     *
     * @param other the other Expression to compare against
     * @param c the MatchContext holding assignments so far
     * @param env the environment for evaluations if necessary
     * @param ignoreUncertainty if true, ignore uncertainties in values
     * @return whether the expressions can be matched.
     */
    public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty)  
    {
        if (this == other)
            return true;

        if (other instanceof ConditionalExpression) {
            // Conditionals match structurally: condition, consequent and alternative compared
            // child by child.
            return childrenEqual(other, c, env, ignoreUncertainty);
        }

        return false;
    }

    /**
     * Report on the type of this expression
     * @return the name of the type
     */
    public String  getTypeName()   { 
        return CONDITIONAL_KEYWORD;
    }

}
