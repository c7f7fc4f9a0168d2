/*
 * Resolves names to class types held in the inherited provider list and, as a function provider,
 * instantiates the named class with the call's arguments; an unknown name yields null so other
 * providers may answer.
 */
package calrira.runtime;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.units.ProviderList;

/**
 * A basic implementation of ClassRegistry.
 */
public class BasicClassManager
  extends ProviderList
  implements ClassRegistry, FunctionProvider
{
  public String getName() {return "BasicClassManager";}

  public ClassType findClass(String name) {
    // An entry that is not a ClassType makes this cast throw ClassCastException.
    return (ClassType)get(name);
  }

  public Expression invoke(String name,
    calrira.expr.ArrayExpression2 args, Environment env)
    throws ExpressionException {
    ClassType t;
    t = findClass(name);
    if (t == null)
      return null;
    else
      return t.instantiate(args, env);
  }

  public Object get(String name) {
    return super.get(name);
  }
}
