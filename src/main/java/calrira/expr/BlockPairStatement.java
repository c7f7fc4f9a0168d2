/*
 * Evaluates a try body inside a fresh context frame of the environment, then always evaluates a
 * finally body, and returns the try body's value. The order is fixed: push the frame, run the
 * body, pop the frame, then run the finally body in the outer scope. As a tree node it exposes
 * exactly two children: the try body at index 0 and the finally body at index 1.
 */
package calrira.expr;

import calrira.rule.MatchContext;

/**
 *  The <code>BlockPairStatement</code> class represents a try expression
 *  with a body that is always evaluated at the end.
 */
public class BlockPairStatement implements Expression {

    public static final String TRY_KEYWORD = "TryExpression";
    
    /** 
     * The expression to try.
     */
    private Expression tryBody;

    /**
     * The expression to be evaluated at the end of the try.
     */
    private Expression finallyBody;

    public BlockPairStatement(Expression tryBody, Expression finallyBody) {
        this.tryBody = tryBody;
        this.finallyBody = finallyBody;
    }
  

    public int getArgCount() {
        // Fixed at two, matching the only two indices that getArg serves.
        return 2;
    }

    public Expression getArg(final int num) throws ExpressionFailure {
        if (num == 0) {
            return tryBody;
        } else if (num == 1) {
            return finallyBody;
        }

        // Only indices 0 and 1 are valid.
        throw new ExpressionFailure("BlockPairStatement: requested invalid child " + num, this); 
    }


    /**
     *  Evaluate the expression.
     */
    public Expression evaluate(final Environment env) throws ExpressionException {
        // The frame is pushed before the body runs and removed in finally. It comes off even when
        // the body throws, including the break or return exceptions.
        try {
            // The try body runs in its own frame.
            env.addContextFrame((VariableBindings) null, false);

            return tryBody.evaluate(env);
        } finally {
            // The push sits inside the try, so removeContextFrame also runs when addContextFrame
            // itself throws.
            env.removeContextFrame();

            // Runs after the frame is removed, so it sees the enclosing scope. Its result is
            // discarded. If it throws, that exception replaces the body's result or exception.
            finallyBody.evaluate(env);
        }
    }


    /** 
     * Report on whether this expression is a constant, that is, it is composed
     * only of constants and immutable standard library functions or operators.
     */
    public boolean isConstant() {
        // Never constant, because evaluating it changes the environment's frames and runs
        // arbitrary bodies.
        return false;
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
        // Equivalent only to itself, so two distinct try expressions never match, even when their
        // bodies are identical.
        return (this == other);
    }



    /**
    * Report on the type of this expression
    *
    * @return the name of the type
    */
    public String  getTypeName() {
        return TRY_KEYWORD;
    }
}
