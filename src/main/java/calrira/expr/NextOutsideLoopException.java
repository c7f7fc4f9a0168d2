package calrira.expr;

public class NextOutsideLoopException extends calrira.expr.ExpressionException3 {
    /**
     *  Fully initializes a NextOutsideLoopException with the given source.
     */
    public NextOutsideLoopException(Expression source) {
        // Thrown when a next statement appears outside any loop.
        super("Next statement used outside a loop", source);
    }
}
