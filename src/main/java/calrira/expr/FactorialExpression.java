package calrira.expr;

import calrira.errors.NotAnIntegerException;
import calrira.function.BuiltinFunctions;
import calrira.function.FactorialCache;
import calrira.rule.MatchContext;
import calrira.interval.NumericValue;

/**
 * Encapsulates the factorial operation, e.g. 120!
 */
public class FactorialExpression extends CachingExpression implements Operator {

    public static final String FACTORIAL_KEYWORD = "Factorial";

    public FactorialExpression(Expression arg) {
        super(1);
        addChild(arg);
    }


    protected Expression computeValue(Environment env)
        throws ExpressionException {

        // Guards against a child count other than one.
        if (getArgCount() != 1) {
            throw new ArgumentException("FactorialExpression requires 1 argument", this);
        }

        Expression arg;
        try {
            arg = getArg(0).evaluate(env);
            // An undefined symbol evaluates to itself. The user is warned unless quiet mode is on.
            if (arg instanceof SymbolExpression && !env.isQuiet()) {
                env.outputln("Warning: undefined symbol \"" + ((SymbolExpression)arg).getName() + "\".");
            }
        } catch (ExpressionFailure e) {
            throw new ArgumentException("FactorialExpression: trouble getting child", this);
        }

        // Non-unit arguments leave the factorial unevaluated, so an undefined x! stays x! rather
        // than failing.
        if (! (arg instanceof UnitValue))
            return this;

        try {
            
            // Non-integer or dimensioned arguments throw NotAnIntegerException, which is caught
            // below. For example, 5 gives 120.
            int n = BuiltinFunctions.asInt(arg);
            // Negative integers convert without error, so they are rejected separately.
            if (n < 0)
                throw new ArgumentException("Argument to factorial must be " +
                                            "a dimensionless, non-negative integer.  "+
                                            "Argument was " + n, arg);

            // The result is an exact number, so it is not limited to long. 20! = 2432902008176640000
            // still fits in a long, but 21! does not.
            NumericValue factorial = FactorialCache.factorial(n);

            return NumericExpression.fromValue(factorial);
        } catch (NotAnIntegerException e) {
            throw new ArgumentException("Argument to factorial must be a dimensionless, non-negative integer",
                                        arg);
        }
    }

    public String getSymbol() {
        return "!";
    }

    /** 
     * Get the Precedence of this operator.  Higher numbers bind "more
     * tightly."
     */
    public int getPrecedence() {
        return 2000;
    }

    /** 
     * Get the Associativity this operator.  1 is left associative,
     * -1 is right associative.
     */
    public int getAssociativity() {
        return -1;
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
        if (this == other)
            return true;

        if (other instanceof FactorialExpression)
            return childrenEqual(other, c, env, ignoreUncertainty);
        else
            return false;
    }



    /**
     * Report on the type of this expression
     *
     * @return the name of the type
     */
    public String  getTypeName()    { 
        return FACTORIAL_KEYWORD;
    }

}
