/*
 * Wraps one child expression and hands evaluation straight to it, reporting exactly one argument
 * at index 0. It never reports itself as constant, and it matches another expression only when
 * both are the same object.
 */
package calrira.expr;

/** The <code>BlockExpression</code> wraps another expression and evaluates
 *  to the value of that expression.
 */



public class BlockExpression implements Expression {

    public static final String KEYWORD_BLOCK = "Block";

    private Expression body;

    public BlockExpression(Expression e) {
        body = e;
    }

    public int getArgCount() {
        return 1;
    }

    public Expression getArg(int which) throws ExpressionFailure {
        if (which == 0)
            return body;
        // Any index other than 0, including negatives, fails here rather than returning null.
        throw new ExpressionFailure("Block: requested invalid child " + which, this);

    }

    public Expression evaluate(Environment env) throws ExpressionException {
        return body.evaluate(env);
    }

    public boolean isConstant() {
        return false;
    }

    public boolean isEquivalent(Expression e, calrira.rule.MatchContext matchContext,
                                Environment env, boolean allowDifferentUnitNotation) {
        // Identity only, so two blocks with equivalent bodies still do not match.
        return (this == e);
    }

    public String getTypeName() {
        return KEYWORD_BLOCK;
    }

}
