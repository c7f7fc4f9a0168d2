/*
 * Declares the calls that build up a class definition: adding supertype providers, adding
 * interface names, and creating an object for a named member.
 */
package calrira.runtime;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.Expression;

/**
 * Builds up the definition of a class.
 */
public interface ClassBuilder {
    public void addSuperType(FunctionProvider existingSuperType);
    public void addInterfaceName(String interfaceName);
    public Expression createObject(String memberName, Expression data, Environment env)
       throws ExpressionException;
}
