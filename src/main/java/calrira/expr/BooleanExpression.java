package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This class represents a boolean value.
 */
public class BooleanExpression extends TerminalExpression
                                                implements Truthable
{
    public static final String BOOLEAN_KEYWORD = "Boolean";

    // These are singletons and stored in exactly one place.
    public static final BooleanExpression TRUE  = new BooleanExpression(true);
    /**
     * The constructor is private and valueOf returns only these two instances, so TRUE and FALSE
     * are the only boolean values.
     */
    public static final BooleanExpression FALSE = new BooleanExpression(false);

    private boolean value;

    private BooleanExpression(boolean b) {
        this.value = b;
    }
    
    public static BooleanExpression valueOf(boolean b) {
        return b ? TRUE : FALSE;
    }

    public boolean isTrue() {
        return value;
    }

    /** 
     * Report on whether this expression is a constant, that is, it is composed
     * only of constants and immutable standard library functions or operators.
     * This returns true.
     */
    public boolean isConstant() { 
        return true;
    }

    /**
     * get the value
     *
     * @return the value
     */
    public Expression evaluate(final Environment env) throws ExpressionException {
        // Self-evaluating; the singleton is returned as is.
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
        // Matches any Truthable with the same truth value, not only BooleanExpression. Anything
        // else never matches, even a BooleanExpression compared through another path.
        if (other instanceof Truthable) {
            return ((Truthable)other).isTrue() == value;
        } else {
            return false;
        }
    }

    /**
     * Report on the type of this expression
     *
     * @return the name of the type
     */
    public String  getTypeName() {
        return BOOLEAN_KEYWORD;
    }

}
