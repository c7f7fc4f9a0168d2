/*
 * Builds and evaluates base-to-exponent expressions. The static power method is the single entry
 * point. It folds an exact exponent of 0 or 1, and a pair of unit values, into a concrete result.
 * Only otherwise does it build a symbolic node through the private constructor. computeValue
 * evaluates both children and passes the results back through power, so evaluation and
 * construction share the same simplifications. reciprocal is power with NEG_ONE, and unit and
 * numeric errors from power are rewrapped as expression exceptions that carry this node.
 */
package calrira.expr;

import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.interval.NumericException;
import calrira.rule.MatchContext;
import calrira.units.UnitMath2;

/**
 * Raises a base (child 0) to an exponent (child 1).  The exponent must be
 * dimensionless when both are quantities.
 */

public class PowerExpression extends CachingExpression implements Operator {

    public static final String POWER_KEYWORD = "Power";

    private PowerExpression(Expression base, Expression exponent) {
        super(2);
        addChild(base);
        addChild(exponent);
    }

    /**
     * Returns base ^ exponent, simplified where the result is known: anything
     * to the exact power 0 is the shared constant ONE, anything to the exact
     * power 1 is itself, and two quantities give a quantity.  Otherwise a
     * new, symbolic PowerExpression is returned.
     */
    public static Expression power(Expression base, Expression exponent, Environment env)
        throws NumericException, ExpressionFailure, ConformanceException {

        if (exponent instanceof UnitValue) {
            try {
                // toInt throws NotAnIntegerException for a non-integer exponent such as 0.5, which
                // skips both shortcuts but can still reach the quantity case below.
                int n = UnitMath2.toInt(((UnitValue) exponent).getUnit2());
                // The 0 test comes before anything looks at the base, so x^0 is ONE even when x is
                // symbolic or not a unit value.
                if (n == 0)
                    return NumericExpression.ONE;
                if (n == 1)
                    return base;
            } catch (NotAnIntegerException nai) {
                // Not an integer, so there is no shortcut.
            }

            // Both operands are concrete quantities here, so 2^3 gives the quantity 8; any
            // ConformanceException or NumericException raised by UnitMath2.power propagates to the
            // caller.
            if (base instanceof UnitValue) {
                return UnitExpression.of(UnitMath2.power(((UnitValue) base).getUnit2(),
                                                         ((UnitValue) exponent).getUnit2()));
            }
        }

        // Reached when the exponent is not a unit value, or when it is a non-integer one and the
        // base is not a unit value, so x^0.5 with symbolic x stays symbolic.
        return new PowerExpression(base, exponent);
    }

    /**
     * Returns 1 / e, that is e ^ -1.  A symbolic result holds the shared
     * constant NEG_ONE as its exponent, which MultiplyExpression tests for.
     */
    public static Expression reciprocal(Expression e, Environment env)
        throws NumericException, ExpressionFailure, ConformanceException {
        return power(e, NumericExpression.NEG_ONE, env);
    }

    /**
     * Evaluates the base and the exponent, then raises the one to the other.
     */
    protected Expression computeValue(Environment env) throws ExpressionException {
        // The base is evaluated before the exponent, and only the evaluated results are passed to
        // power.
        Expression base = getArg(0).evaluate(env);
        Expression exponent = getArg(1).evaluate(env);

        try {
            return power(base, exponent, env);
        } catch (ConformanceException ce) {
            throw new UnitsMismatchException("PowerExpression: \n  " + ce, this);
        } catch (NumericException ne) {
            throw new ExpressionException2("PowerExpression: \n" + ne, this);
        }
    }

    public boolean isEquivalent(Expression o, MatchContext context,
                                Environment env, boolean commit) {
        if (this == o) return true;

        // Only another power node can match, compared child by child, so a^b never matches an
        // equal quantity.
        if (o instanceof PowerExpression)
            return childrenEqual(o, context, env, commit);

        return false;
    }

    public String getTypeName() {
        return POWER_KEYWORD;
    }

    // Operator API

    public String getSymbol() { return "^"; }

    /**
     * Binds tighter than multiplication.
     */
    public int getPrecedence() { return Operator.PRECEDENCE_1000; }

    /**
     * Right associative: a^b^c is a^(b^c).
     */
    public int getAssociativity() { return 1; }
}
