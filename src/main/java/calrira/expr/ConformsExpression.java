package calrira.expr;

import calrira.rule.MatchContext;
import calrira.units.Exponents;
import calrira.units.UnitMath;
import calrira.units.UnitMath2;

public class ConformsExpression extends CachingExpression {

    public static final String CONFORMS_NAME = "conforms";

    public ConformsExpression(Expression left, Expression right) {
        super(2);
        addChild(left);
        addChild(right);
    }

    /**
     * A left side that is not a unit value is always false. The right side is first tried as a
     * unit name, taken from a symbol or a string, without evaluating it. A name the
     * unit table does not know falls through, and the right side is then evaluated and the
     * dimensions compared.
     */
    protected Expression computeValue(Environment env)
         throws ExpressionException {
        Expression l = getArg(0).evaluate(env);
        Expression r = getArg(1);

        if (!(l instanceof UnitValue))
            return BooleanExpression.FALSE;

        // The right-hand side of this expression may either be a SymbolExpression
        // naming a unit or else be a StringExpression
        String unitName = null;
        if (r instanceof SymbolExpression) {
            unitName = ((SymbolExpression) r).getSymbolName();
        } else if (r instanceof StringExpression) {
            unitName = ((StringExpression)r).getValue();
        }

        if (unitName != null) {
            Exponents 	exps = env.getUnitRegistry().getUnit(unitName);

            // Only a name with known exponents decides the result here.
            if (exps != null)
                return BooleanExpression.valueOf(UnitMath.isEqual(((UnitValue)l).getUnit2().getUnit(), exps));
        }

        // Compute the right-hand-side.
        Expression r2 = r.evaluate(env);

        if (r2 instanceof UnitValue) {
            return BooleanExpression.valueOf(UnitMath2.haveSameDimensions(((UnitValue)l).getUnit2(),
                ((UnitValue)r2).getUnit2()));
        }

        // All other cases return false.
        return BooleanExpression.FALSE;

    }

    public boolean isEquivalent(Expression other, MatchContext c, Environment env, boolean strict) {
        if (this == other) return true;

        if (other instanceof ConformsExpression)
            return childrenEqual(other, c, env, strict);
        else
            return false;
    }

    public String getTypeName() {
        return CONFORMS_NAME;
    }
}
