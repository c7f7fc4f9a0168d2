package calrira.expr;

import calrira.access.SecurityChecker;
import calrira.access.WebUserPermissions;

/**
 * An expression which evaluates its arguments by doing one more evaluation.
 */
public class EvalExpression extends NonTerminalExpression {

    /** Whether or not we should rethrow errors that occur (including undefined
     *  symbol) */
    public boolean rethrowErrors;

    /**
     * When true, evaluation runs in a pushed frame that is popped afterwards, so definitions made
     * by the evaluated code do not outlive it.
     */
    public boolean newScope;

    /** The name of the defining keyword for Calrira. */
    public static final String KEYWORD_EVAL = "eval";



    public EvalExpression(Expression exp, boolean rethrowErrors, boolean newScope) {
        super(1);
        this.rethrowErrors = rethrowErrors;
        this.newScope = newScope;

        // Only the first item of an array becomes the child, and the rest are ignored.
        if (exp instanceof ArrayExpression2) {
            try {
                addChild( exp.getArg(0));
            } catch (ExpressionFailure ef) {
                System.out.println("Cannot construct EvalExpression with empty list");
            }
        } else
            addChild(exp);
    }

    public Expression evaluate(Environment env) throws ExpressionException {

        // First compute the evaluation
        Expression evalArg = getArg(0).evaluate(env);

        // The child is evaluated once normally, and then its result is evaluated again.
        return evaluateExpression(evalArg, env, rethrowErrors, newScope);
    }


    public static Expression evaluateExpression(Expression evalArg,
              Environment env, boolean rethrowErrors, boolean newScope) throws ExpressionException {
        // The previous checker is restored in finally, so WebUserPermissions apply only for this
        // evaluation.
        SecurityChecker oldCheck = env.getSecurityChecker();
        try {
        	env.setPermissions(WebUserPermissions.INSTANCE);

            // Optionally evaluate in a new scope.
            if (newScope)
                env.pushFrame(new ContextFrame(), true);

            try {
                // An array is evaluated item by item into a new array of the same length.
                if (evalArg instanceof ArrayExpression2 ) {
                    ArrayExpression2 evalArgArr = (ArrayExpression2) evalArg;
                    int count = evalArgArr.getArgCount();

                    // If we get an array, evaluate each item.
                    ArrayExpression resultArr = new ArrayExpression(count);
                    for (int i=0; i<count; i++) {
                        Expression evArg = evaluateValue(
                            evalArgArr.getArg(i), env);
                        resultArr.addChild(evArg);
                    }
                    return resultArr;
                } else
                    return evaluateValue(evalArg, env);
            } catch (ExpressionFailure ef) {
                // Failures are printed, and the unevaluated argument is returned.
                env.printMessage(ef.toString());
                return evalArg;

            } catch (ExpressionException ee) {
                // Only ExpressionExceptions are ever rethrown. Any other Throwable yields
                // undefined whatever rethrowErrors says.
                if (rethrowErrors)
                    throw (ee);
                else {
                    return UndefinedExpression.INSTANCE;
                }
            } catch (Throwable ex) {
                // Catch any exception thrown by eval[]
                return UndefinedExpression.INSTANCE;
            }
        } finally {
            // Runs on every exit, including rethrown errors, and restores the checker before
            // popping the frame.
            env.setSecurityChecker(oldCheck);
            if (newScope)
                env.popFrame();

       }        
    }


    /** Evaluate an expression.  If it is a string, parse it and evaluate the
     *  result.
     *
     *  @param arg The expression to evaluate
     *  @param env The environment to use
     */
    static Expression evaluateValue(Expression arg, Environment env) throws ExpressionException, Exception {
        // A string is parsed as source and the parsed expression is evaluated. A null string gives
        // void.
        if (arg instanceof StringExpression) {
            String namedExpr = ((StringExpression) arg).getValue();
            if (namedExpr == null)
                return VoidExpression.INSTANCE;
            else {
                Expression result = env.parse(namedExpr);

                return result.evaluate(env);
            }
        } else {
            // Now we can evaluate other expressions
            return arg.evaluate(env);
        }
    }

    /** EvalExpressions are modal and time-dependent.
     */
    public boolean isConstant() {
        return false;
    }


    /**
     * Two EvalExpression objects are equivalent if the arguments they
     * point to are equivalent.
     */
    public boolean isEquivalent(Expression e, calrira.rule.MatchContext matchContext,
                                Environment env, boolean allowDifferentUnitNotation) {
        if (this == e)
            return true;
        if (e instanceof EvalExpression) {
            return childrenEqual(e, matchContext, env, allowDifferentUnitNotation);
        }
        return false;
    }


    public String getTypeName() {
        return KEYWORD_EVAL;
    }
}
