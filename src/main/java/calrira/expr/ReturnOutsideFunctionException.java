package calrira.expr;

/**
 * This represents an expression exception that occurs when a
 * return statement is evaluated outside the context of a function.
 */
public class ReturnOutsideFunctionException extends ExpressionException3 {
    /**
     * The value the stray return carried, kept so a handler can still use it.
     */
    private Expression target;

    /**
     * Create an expression exception indicating that return was
     * evaluated outside of the scope of a function.
     * 
     * @param problem the expression that is causing the exception
     * @param target the value being returned.
     *
     */
    public ReturnOutsideFunctionException(Expression problem,
                                          Expression target) {
        super("Return statement used outside a function", problem);
        this.target = target;
    }


    /** 
     * Get the value this return was returning.
     */
    public Expression getTarget() {
        // This is the returned value, not the return statement, which is the problem expression.
        return target;
    }
}
