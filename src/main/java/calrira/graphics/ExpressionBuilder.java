package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

/**
 * Arguments arrive as a plain Object, so each implementation must check their form itself.
 */
public interface ExpressionBuilder {
    /**
     * Builds a GraphicsRenderer from the given verb name and arguments.
     * Throws a ParseException if it fails.
     */
    public GraphicsRenderer build(Environment env, 
                                String verbName, 
                                Object args,
                                GraphicsContext gc)
        throws ParseException;
}
