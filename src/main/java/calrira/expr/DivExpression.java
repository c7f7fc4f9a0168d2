package calrira.expr;

import calrira.errors.ConformanceException;
import calrira.rule.MatchContext;
import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 *  This class represents expressions like (a div b)
 */
public class DivExpression extends CachingExpression {

    public static final String DIV_KEYWORD = "div";

    public DivExpression(final Expression numerator, final Expression denominator) {
        super(2);
        addChild(numerator);
        addChild(denominator);
    }
    

    protected Expression computeValue(final Environment env) throws ExpressionException {

        Expression a = getArg(0).evaluate(env);
        Expression b = getArg(1).evaluate(env);

        // Non-unit operands are an error right away rather than being left unevaluated.
        if (a instanceof UnitValue && b instanceof UnitValue) {
            Quantity2 ua = ((UnitValue) a).getUnit2();
            Quantity2 ub = ((UnitValue) b).getUnit2();

            // The dimensions must agree, so the quotient is dimensionless before flooring. For
            // example, 7 m div 2 m is floor(3.5) = 3.
            if ((UnitMath2.haveSameDimensions(ua, ub))) {
                try {
                    // floor rounds toward negative infinity, so -7 div 2 is -4, not -3.
                    return UnitExpression.of(UnitMath2.floor(UnitMath2.divide(ua, ub)));
                } catch (ConformanceException e) {
                    // Falls through to the error below.
                } catch (NumericException e) {
                    throw new ArgumentException("Error in div: " + e, this);
                }
            }
        }

        // Also reached when a ConformanceException falls through from above.
        throw new ArgumentException("Arguments to div must be conformal units.", this);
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

        if (other instanceof DivExpression)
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
        return DIV_KEYWORD;
    }


}
