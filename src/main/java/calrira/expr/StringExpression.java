/*
 * Holds a string value as a literal expression that evaluates to itself. Equality, hashing and
 * equivalence are all based on the text alone, so two separate objects with the same text compare
 * equal and hash alike.
 */
package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This class represents a string value.
 */
public class StringExpression extends TerminalExpression
                                        implements LiteralExpression
{
    public static final String STRING_KEYWORD = "string";

    /** The text of the string. */
    private String value;

    public StringExpression(String value) {
        this.value = value;
    }

    /**
     * Returns the text of the string.
     */
    public String getValue() {
        return value;
    }

    /**
     * A string literal is a constant.
     */
    public boolean isConstant() {
        return true;
    }

    /**
     * A string evaluates to itself.
     */
    public Expression evaluate(final Environment env) throws ExpressionException {
        return this;
    }

    /**
     * Attempt to match self, other, with is-equivalent-to relation.  See
     * Expression.isEquivalent() for details.  Matches any string with the
     * same text.
     */
    public boolean isEquivalent(final Expression other, final MatchContext c,
                                final Environment env, final boolean ignoreUncertainty)
    {
        // equals requires a StringExpression, so any other expression type gives false; the
        // context and the flag are ignored.
        return equals(other);
    }

    /**
     * Report on the type of this expression
     *
     * @return the name of the type
     */
    public String getTypeName() {
        return STRING_KEYWORD;
    }

    public int hashCode() {
        // A null value hashes to 0, which agrees with equals treating two null texts as equal.
        return (value == null) ? 0 : value.hashCode();
    }

    /**
     * Two strings are equal if their texts are equal.
     */
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(other instanceof StringExpression))
            return false;
        String otherValue = ((StringExpression) other).value;
        return (value == null) ? (otherValue == null) : value.equals(otherValue);
    }

    public void validate() {
    }

    public String toString() {
        // The raw text is returned without quotes, and the result is null when the value is null.
        return value;
    }
}
