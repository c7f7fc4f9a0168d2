/*
 * Evaluates a do-while loop node, returning VoidExpression.INSTANCE in every case. The body child
 * runs first, and then the condition child decides through ConditionEvaluator whether to repeat.
 * Break statements arrive as a BreakException thrown by a LabeledStatement somewhere inside the
 * body. The loop compares that exception's label with its own label field, and either stops or
 * rethrows the exception to an outer loop. Next statements arrive as NextOutsideLoopException and
 * fall through to the condition check.
 */
package calrira.expr;

import calrira.rule.MatchContext;

/**
 *  A DoWhileLoop is an expression that evaluates as follows:
 *
 *  do {
 *     <body>
 *  } while (<condition>)
 *
 *  The body is evaluated at least once, and then once again each time
 *  the condition is true.
 *
 * This also supports break statements for flow control.  A break
 * without a label, or with this loop's label, ends this loop; a break
 * with another label is passed on to the enclosing loops.
 */
public class DoWhileLoop extends NonTerminalExpression { 

    /**
     * Returned by getTypeName, so every do loop, labeled or not, reports this same type name.
     */
    public static final String DO_KEYWORD = "do";

    /**
     * Set only by the constructors and read only in evaluate. It is null when the two-argument
     * constructor is used.
     */
    private String label;

    /**
     *  Creates a do <body> while loop without a label.
     */
    public DoWhileLoop(Expression body,
                  Expression condition) {
        // Index 0 is the body and index 1 the condition, the order that evaluate relies on when it
        // calls getArg.
        super(2);
        addChild(body);
        addChild(condition);
        label = null;
    } 

    /**
     *  Creates a do <body> while loop with a label.
     */
    public DoWhileLoop(Expression body,
                  Expression condition,
                  String    label) {
        // The label is stored only as a field and is not a child, so both constructors have two
        // children.
        super(2);
        addChild(body);
        addChild(condition);
        this.label = label;
    } 


    /**
     *  Evaluate the do loop.  Always returns the void expression.
     */
    public Expression evaluate(final Environment env) throws ExpressionException {
        Expression body;
        Expression cond;

        try {
            // Both children are fetched once, before the loop starts.
            body = getArg(0);
            cond = getArg(1);
        }
        catch (ExpressionFailure e) {
            // A failure to fetch either child is reported before anything runs, so a malformed
            // node never evaluates its body.
            throw new ArgumentException("DoWhileLoop: bad child", this);
        }

        // do . . . 
        while (true) {

            try {
                // The body runs before the condition is first checked. A next statement surfaces
                // as NextOutsideLoopException and simply proceeds to the condition.
                body.evaluate(env);
            } catch (NextOutsideLoopException e) {
                // Just continue on to condition
            } catch (BreakException e) {
                // A labeled break reaching here may come from deep inside the body. For example,
                // break "outer" inside an unlabeled inner loop is rethrown by that loop and then
                // tested again by the loop labeled outer.
                String elabel = e.getLabel();
                if (elabel != null) {
                    // If this loop has no label, equals() is false. An unlabeled loop therefore
                    // passes every labeled break outward.
                    if (elabel.equals(label)) {
                        // A break returns void, the same value as normal termination.
                        return VoidExpression.INSTANCE;
                    } else {
                        // This is a break statement for an enclosing loop
                        throw e;
                    }
                } else {
                    // It was a break statement without a label for this loop.
                    return VoidExpression.INSTANCE;
                }
            }

            // . . . while (cond).   do first, check later.
            if (!ConditionEvaluator.isConditionTrue(env, cond.evaluate(env)))
                break;
        }

        // Reached when the condition is false. Exceptions thrown by the condition itself are not
        // caught here.
        return VoidExpression.INSTANCE;
    }


    /** 
     * Report on whether this expression is a constant, that is, it is composed
     * only of constants and immutable standard library functions or operators.
     */
    public boolean isConstant() {
        // Always false, because the body is run for its effects on the environment and the value
        // is always void.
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
        // Equivalence is identity only: two separately built loops with equal children still do
        // not match.
        return (this == other);
    }


    /**
     * Report on the type of this expression
     *
     * @return the name of the type
     */
    public String  getTypeName() { 
        return DO_KEYWORD;
    }
}
