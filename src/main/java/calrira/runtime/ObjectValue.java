package calrira.runtime;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.VariableBindings;
import calrira.function.FunctionTable2;

/**
 * Indicates that this is an object value.  This is used to ensure that
 * only objects can dereference member variables.
 */
public interface ObjectValue
{
    /**
     * This may return null, as when a class body has no function members.
     */
    public FunctionTable2 getScope(Environment env)
        throws ExpressionException;

    /**
     * This may return null; ObjectDereferenceExpression treats a null frame like a non-object.
     */
    public VariableBindings getFrame(Environment env)
        throws ExpressionException;

    public boolean hasMember(String name);
}
