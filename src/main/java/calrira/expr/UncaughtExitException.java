package calrira.expr;

/**
 * This represents an expression exception that occurs when an
 * exit statement is evaluated and not caught.
 */
public class UncaughtExitException extends ExpressionException3 {

    /**
     * Create an expression exception indicating that an exit
     * statement was not caught.
     * 
     * @param problem the expression that is causing the exception
     *
     */
    public UncaughtExitException(Expression problem) {
        // Fixed message. The expression is carried so the error can point at it.
        super("Uncaught exit statement.", problem);
    }
}
