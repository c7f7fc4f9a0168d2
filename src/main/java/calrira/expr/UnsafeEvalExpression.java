/*
 * Evaluates its argument and then evaluates that result a second time, once the security checker
 * has allowed unsafe evaluation. The second evaluation reuses evaluateValue from EvalExpression.
 */
package calrira.expr;

/**
 * An expression which evaluates its argument by doing one more evaluation,
 * like eval, but with the permissions in force instead of those of a web
 * user.  The security checker must permit unsafeEval.
 */
public class UnsafeEvalExpression extends EvalExpression {

    /** The name of the defining keyword for Calrira. */
    public static final String KEYWORD_UNSAFE_EVAL = "unsafeEval";

    /**
     * Only the first item of the argument list is evaluated.
     */
    public UnsafeEvalExpression(ArrayExpression params) {
        super(params, true, false);
    }

    public Expression evaluate(Environment env) throws ExpressionException {
        // Nothing is evaluated until this check returns.
        env.getSecurityChecker().checkUnsafeEval();

        // The child is evaluated once normally, and then its result is evaluated again.
        Expression evalArg = getArg(0).evaluate(env);
        try {
            return evaluateValue(evalArg, env);
        } catch (ExpressionException ee) {
            // Expression errors pass through unchanged, and only other exceptions are wrapped with
            // an unsafeEval prefix.
            throw ee;
        } catch (Exception ex) {
            throw new ExpressionException2("unsafeEval: " + ex, this);
        }
    }

    public String getTypeName() {
        return KEYWORD_UNSAFE_EVAL;
    }
}
