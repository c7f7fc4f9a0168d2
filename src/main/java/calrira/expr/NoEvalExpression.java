package calrira.expr;

import calrira.rule.MatchContext;

/**
 *  An expression that is used to prevent the further evaluation of
 *  its child.
 *
 */

public class NoEvalExpression extends NonTerminalExpression {

    /** The type name of this expression.
     */
    public static final String NAME = "noEval";

    /**
     *  Fully initializes a NoEvalExpression with the given child.
     */
    public NoEvalExpression(Expression child) {
        // There is exactly one child, and it is stored unevaluated.
        super(1);
        addChild(child);
    }


    /**
     * The child is returned as stored, so its own evaluate is never called here.
     */
    public Expression evaluate(Environment env) throws ExpressionException {
        // Returns the child unevaluated.
        return getArg(0);
    }

    /**
     * Always constant, whatever the child is, so caching parents may keep this node's result.
     */
    public boolean isConstant() {
        return true;
    }

    public boolean isEquivalent(Expression oth, MatchContext mc,
                                Environment env,
                                boolean ensureSameOrdering) {
        if (this == oth)
            return true; // Trivially calculable.

        if (oth instanceof NoEvalExpression) {
            // Two such expressions match when their children are equivalent.
            return childrenEqual(oth, mc, env, ensureSameOrdering);
        } else {
            return false;
        }
    }

    public String getTypeName() {
        return NAME;
    }
}
