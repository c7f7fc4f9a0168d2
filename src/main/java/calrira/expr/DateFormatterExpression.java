/*
 * Holds a JulianDateFormatter as a constant terminal expression that evaluates to itself and hands
 * the formatter out through DateFormatterProvider.
 */
package calrira.expr;

import calrira.date.JulianDateFormatter;
import calrira.rule.MatchContext;

/**
 * This class represents a date formatter as a value, such as a named
 * formatter or a format string, that a date may be converted to.
 */
public class DateFormatterExpression extends TerminalExpression
                                     implements DateFormatterProvider
{
    public static final String DATE_FORMATTER_KEYWORD = "DateFormatter";

    private JulianDateFormatter formatter;

    public DateFormatterExpression(JulianDateFormatter formatter) {
        this.formatter = formatter;
    }

    public JulianDateFormatter getDateFormatter() {
        // Returns exactly the formatter given to the constructor.
        return formatter;
    }

    /**
     * A date formatter is a constant.
     */
    public boolean isConstant() {
        return true;
    }

    /**
     * A date formatter evaluates to itself.
     */
    public Expression evaluate(final Environment env) throws ExpressionException {
        return this;
    }

    /**
     * Matches another expression that holds the same formatter.
     */
    public boolean isEquivalent(final Expression other, final MatchContext c,
                                final Environment env, final boolean ignoreUncertainty)
    {
        // Formatters are compared by identity. Two separate lookups of "date" from
        // DefaultLocaleFormat each build a new formatter, so expressions holding them do not
        // match, while two lookups of "JD" share one instance and do match.
        return (other instanceof DateFormatterExpression) &&
               ((DateFormatterExpression) other).formatter == formatter;
    }

    /**
     * Report on the type of this expression
     *
     * @return the name of the type
     */
    public String getTypeName() {
        return DATE_FORMATTER_KEYWORD;
    }
}
