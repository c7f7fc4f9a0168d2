/*
 * Wraps a JulianDate as a constant literal that evaluates to itself. Equality and hashing both go
 * through the Julian value, so dates held by different JulianDate classes match when their values
 * are equal.
 */
package calrira.expr;

import calrira.date.JulianDate;
import calrira.rule.MatchContext;

/**
 * This class represents a date value.
 */
public class DateExpression extends TerminalExpression
                            implements DateValueExpression, LiteralExpression
{
    public static final String DATE_KEYWORD = "date";

    private JulianDate date;

    public DateExpression(JulianDate date) {
        this.date = date;
    }

    /**
     *  Returns the date of this expression.
     */
    public JulianDate getDate() {
        return date;
    }

    /**
     * A date is a constant.
     */
    public boolean isConstant() {
        return true;
    }

    /**
     * A date evaluates to itself.
     */
    public Expression evaluate(final Environment env) throws ExpressionException {
        return this;
    }

    /**
     * Matches any date with the same Julian value.
     */
    public boolean isEquivalent(final Expression other, final MatchContext c,
                                final Environment env, final boolean ignoreUncertainty)
    {
        // Delegates to equals, so the match context, environment and flag play no part.
        return equals(other);
    }

    /**
     * Report on the type of this expression
     *
     * @return the name of the type
     */
    public String getTypeName() {
        return DATE_KEYWORD;
    }

    public int hashCode() {
        // Hashes the same Julian value that equals compares, so equal dates give equal hash codes.
        return date.getJulian().hashCode();
    }

    /**
     * Two dates are equal if their Julian values are equal.
     */
    public boolean equals(Object other) {
        // Accepts any DateValueExpression, not only a DateExpression, and compares their Julian
        // values.
        if (!(other instanceof DateValueExpression))
            return false;
        return date.getJulian().equals(((DateValueExpression) other).getDate().getJulian());
    }

    /**
     * Nothing is checked here; any held date is accepted.
     */
    public void validate() {
    }
}
