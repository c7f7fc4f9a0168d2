package calrira.expr;

/**
 * An expression which represents an conditional loop, such as Java's
 * <CODE>while</CODE> statement.
 */
public class WhileLoop extends NonTerminalExpression {
    /**
     * The keyword for this expression in Calrira source code.
     */
    public static final String KEYWORD_WHILE = "while";
    /**
     * Null unless given. With null, any labeled break propagates out of this loop.
     */
    private String breakLabel;

    /**
     * Construct a WhileLoop with a child to be computed.
     */
    public WhileLoop(Expression condition, Expression body) {
        super(2);
        addChild(condition);
        addChild(body);
        breakLabel = null;
    }
    /**
     * Constructor with label.
     */
    public WhileLoop(Expression condition, Expression body, String breakLabel) {
        super(2);
        addChild(condition);
        addChild(body);
        this.breakLabel = breakLabel;
    }

    /**
     * Evaluates the body as long as the condition is true.
     */
    public Expression evaluate(Environment env) throws ExpressionException {
        Expression condition;
        Expression body;
        try {
            condition = getArg(0);
            body = getArg(1);
        } catch (ExpressionFailure e) {
            // Missing children surface as ArgumentException naming this loop.
            throw new ArgumentException("WhileLoop: bad child", this);
        }

        // The condition is re-evaluated before every pass in the caller's frame. No scope is
        // pushed, so body assignments persist after the loop.
        while (ConditionEvaluator.isConditionTrue(env ,
                                      condition.evaluate(env))) {
            try {
                body.evaluate(env);
            }
            catch (NextOutsideLoopException ex) {
                // ignore
            }
            catch (BreakException ex) {
                // A matching or absent label ends this loop. Any other label is rethrown to an
                // enclosing loop.
                String l = ex.getLabel();

                if (l != null) {
                    if (l.equals(breakLabel))
                        return VoidExpression.INSTANCE;
                    else
                        throw ex;
                    // Rethrow the exception if it has a label that we don't match.
                } else
                    return VoidExpression.INSTANCE;
            }
        }

        // Always void, whether the loop ended on a false condition or a break.
        return VoidExpression.INSTANCE;
    }

    /** Return false, since WhileLoop has side effects and is time-dependent. */
    public boolean isConstant() {
        return false;
    }

    /**
     * Two WhileLoop objects are equivalent if they are the same object.
     * Note that this means code like
     * <CODE>while a &gt; b println["Hello"]</CODE> will not be compared structurally but
     * rather determined physically.
     */
    public boolean isEquivalent(Expression e, calrira.rule.MatchContext matchContext,
                                Environment env, boolean allowDifferentUnitNotation) {
        return (this == e);
    }



    public String getTypeName() {
        return KEYWORD_WHILE;
    }
}
