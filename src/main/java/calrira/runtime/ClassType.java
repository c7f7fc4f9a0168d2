package calrira.runtime;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.Expression;
import calrira.expr.VariableBindings;
import calrira.function.FunctionTable2;

import java.util.Enumeration;

/**
 * An basic interface for a Calrira class.  This is stored in a
 * class registry and can be used to instantiate a class.
 */
public interface ClassType {
    public String getName();

    /**
     * Instantiate this class.
     */
    public Expression instantiate(ArrayExpression2 args, Environment env)
        throws ExpressionException;

    /**
     * In UserClass these are the instance variable declarations, not the static ones.
     */
    public Enumeration getDeclarations();

    public VariableBindings getFrame(Environment env)
        throws ExpressionException;

    public FunctionTable2 getScope(Environment env)
        throws ExpressionException;

    /**
     * This may return null; InterfaceChecker treats null as having no members at all.
     */
    public Enumeration getMembers();

    public boolean hasMember(String name);
}
