/*
 * Implements the break statement as a terminal node whose only behaviour is to throw a prebuilt
 * BreakException. DoWhileLoop and the other loops catch it and read its label. Any label lives in
 * that exception, not in a field of this node.
 */
package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This represents a break statement.  When evaluated, it will throw
 * a BreakException, to be caught by an enclosing do, for, while,
 * or until loop.
 */
public class LabeledStatement extends TerminalExpression {

    /**
     * Built once per statement and rethrown on every evaluation, so each throw carries this same
     * instance and label.
     */
    private BreakException breakException;

    /**
     * Returned by getTypeName, so labeled and unlabeled breaks report the same type.
     */
    public static final String BREAK_KEYWORD = "break";

    /**
     * Create a break expression
     */
    public LabeledStatement() {
        // No label is given here, so a break built this way ends the nearest loop that catches it.
        breakException = new BreakException(this);
    } 

    /**
     * Create a break expression with a label
     */
    public LabeledStatement(final String label) {
        // A labeled break passes outward through every loop whose label differs. For break
        // "outer", only the loop labeled outer stops.
        breakException = new BreakException(label, this);
    } 

    /**
     * Evaluate the expression, throwing a break exception.
     * @param environment the evaluation environment
     * @return never returns normally
     */
    public Expression evaluate(final Environment environment)
      throws BreakException {
        // Control leaves only through the exception. The enclosing loop compares its label with
        // its own to decide whether to stop.
        throw breakException;
    }

    /**
     * Report on whether this expression is a constant.
     * @return whether the expression is a constant
     */
    public boolean isConstant() { 
        // Always false, because evaluation never yields a value at all.
        return false;
    }


    /** 
     * Attempt to match self, other, with is-equivalent-to relation.  See 
     * Expression.isEquivalent() for details. 
     * @see Expression.isEquivalent()
     */
    public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty) 
    {
        // Matches only the very same node.
        return (this == other);
    }


    /**
     * Report on the type of this expression
     * @return the name of the type
     */
    public String getTypeName() { 
        return BREAK_KEYWORD;
    }
}
