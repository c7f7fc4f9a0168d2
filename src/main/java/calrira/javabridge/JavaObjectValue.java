/*
 * Wraps one Java object as a Calrira terminal expression that evaluates to itself. ClassMethodMap
 * supplies its type for scope lookup and a JavaObjectFieldSource supplies its field bindings, and
 * JavaMapper.toJava recovers the object through getObject.
 */
package calrira.javabridge;

import calrira.types.CalriraType;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.TerminalExpression;
import calrira.expr.VariableBindings;
import calrira.expr.Expression;
import calrira.rule.MatchContext;

/**
 *  This class provides a means of wrapping an arbitrary object as an
 *  expression.
 */

public class JavaObjectValue extends TerminalExpression implements JavaObject
{

  private Object object;

  private CalriraType javaType;

  // Source of field members
  private JavaObjectFieldSource memberSource;



  //---------------------------------------------------------------------

  public JavaObjectValue(Object obj)
  {
    object = obj;
    // obj must be non-null, since getClass is called on it; the type and field source are built
    // once here and returned by getScope and getFrame on every call.
    javaType = ClassMethodMap.forClass(obj.getClass());
    memberSource = new JavaObjectFieldSource(obj, this);
  }


  //---------------------------------------------------------------------

  public CalriraType getScope(Environment env)
  {
    return javaType;
  }

  public VariableBindings getFrame(Environment env)
  {
    return memberSource;
  }

  public Object getObject()
  {
    return object;
  }


  public boolean hasMember(String name)
  {
    // This object only has a member for its type name (like "java.lang.String").
    return name.equals(getObject().getClass().getName());
  }


  //---------------------------------------------------------------------

  public boolean isConstant()
  {
    return false;
  }

  public Expression evaluate(Environment env) throws ExpressionException
  {
    return this;
  }

  public String format(Environment env, boolean immediate)
  {
    return "JavaObject:" + getObject().getClass().getName();
  }


  //------------------------------------------------------------------------

  public boolean isEquivalent(Expression expr, MatchContext matchContext, Environment env,
                              boolean immediate)
  {
    if (this == expr) return true;

    // Equivalence is by identity of the wrapped object, not by equals, so two wrappers of equal
    // but distinct strings do not match.
    if ((expr instanceof JavaObjectValue) && (object == ((JavaObjectValue) expr).object)) return true;

    return false;
  }

  public String getTypeName()
  {
    // The type name uses the prefix "SingleJavaObject:", unlike the "JavaObject:" prefix produced
    // by format.
    return "SingleJavaObject:" + object.getClass().getName();
  }
}
