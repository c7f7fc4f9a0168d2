package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This class presents a StatementList for users who only want an ArrayExpression2.
 * Construct from an ArrayStatementList -- this will copy elements from that list and
 * use the Expression objects directly, not make copies.
 */

public final class ArrayStatementList2 implements ArrayExpression2 {
    private Expression statements[];

    public ArrayStatementList2(ArrayStatementList l) {
        // Copies l's child references into a fixed-size array. Children added to l later are not
        // seen here, and the length never changes.
        statements = new Expression[l.getArgCount()];

        try {
            for (int i=0; i<statements.length; i++) {
                statements[i] = l.getArg(i);
            }
        } catch (ExpressionFailure ife) { System.out.println("Invalid child exception when creating ArrayStatementList"); }
    }

    /**
     * Computes the result of a sequence of expressions and returns the value
     * of the last statement.
     *
     * @param env the environment in which to evaluate this expression.
     * @return  The value of the last statement in the list.
     */
    public Expression evaluate(Environment env) throws ExpressionException {
        // An empty list evaluates to VoidExpression.INSTANCE. Otherwise every statement runs in
        // order, and only the last value is kept.
        Expression result = VoidExpression.INSTANCE;
        int c = statements.length;
        for (int i=0; i<c; i++)
            result = statements[i].evaluate(env);

        return result;
    }

    public int getArgCount() {
        return statements.length;
    }

    public Expression getArg(int child) throws ExpressionFailure {
        if (child < 0 || child >= statements.length)
        throw new ExpressionFailure("ArrayStatementList asked for child " +
        child + ", highest index is " +
        (statements.length - 1), this);

        return statements[child];
    }

    /**
     * Replaces a statement in place. The index must lie within the length fixed at construction.
     */
    public void setElement(int child, Expression e) throws AssignmentException {
        if (child < 0 || child >= statements.length)
        throw new AssignmentException("ArrayStatementList.setChild asked for child " +
        child + ", highest index is " +
        (statements.length - 1), this);

        statements[child] = e;
    }

    public boolean isConstant() { return false; }

    public String getTypeName() { return "array"; }

    public boolean isEquivalent(Expression o, MatchContext context,
                                Environment env, boolean commit) {
        // Only the same instance is equivalent; statement contents are never compared.
        return (this == o);
    }

}
