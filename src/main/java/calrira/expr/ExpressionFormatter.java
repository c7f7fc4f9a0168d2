package calrira.expr;

/**
 * This provides a function that is capable of formatting an expression
 * given an environment and the fact that we are in verbose mode or not.
 */
public interface ExpressionFormatter {
    /**
     * The same expression may render differently depending on verbose.
     */
    public String format(Environment env, boolean verbose);
}
