package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This is the undef symbol in the program text.
 */
public class UndefinedExpression extends TerminalExpression {

    public static final String UNDEF_KEYWORD = "undef";

    /**
     * The constructor is private, so this is the only instance. That makes identity comparison in
     * isEquivalent the same as "is undef".
     */
    public static final UndefinedExpression INSTANCE = new UndefinedExpression();
    
    /**
     *  Only the singleton instance exists.
     */
    private UndefinedExpression() {
    }
    
    /** 
     * Report on whether this expression is a constant, that is, it is composed
     * only of constants and immutable standard library functions or operators.
     */
    public boolean isConstant() {
        // Constant, since the single instance never changes.
        return true;
    }


    /**
     * Evaluate the expression, returning itself as the result
     *
     * @param env the evaluation environment
     * @return the result of the expression
     */
    public Expression evaluate(final Environment env)
            throws ExpressionException {
        // Self-evaluating: repeated evaluation always yields this same instance.
        return this;
    }


    /** 
     * Attempt to match self, other, with is-equivalent-to relation.  See 
     * Expression.isEquivalent() for details. 
     * @see Expression.isEquivalent() for comparison with other methods to
     * test expressions for equality.
     */
    public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty) 
    {
        return (this == other);
    }

    public String getTypeName() { return UNDEF_KEYWORD; }
        
}
