/*
 * Presents a Java array as a Calrira list expression whose elements are read and written through
 * java.lang.reflect.Array. The constructor records the length, the component type, the type from
 * ClassMethodMap and a JavaObjectFieldSource once. getArg converts each element with
 * JavaMapper.fromJava when it is read. setElement converts with JavaMapper.toJava against the
 * component type. enumerate walks the elements by index through a ListCursor over this object.
 */
package calrira.javabridge;

import calrira.types.CalriraType;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression2;
import calrira.expr.AssignmentException;
import calrira.expr.Enumerator;
import calrira.expr.EnumerableExpression;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.Expression;
import calrira.expr.ListCursor;
import calrira.expr.VariableBindings;
import calrira.rule.MatchContext;

import java.lang.reflect.Array;

public class JavaArrayValue implements JavaObject, ArrayExpression2, EnumerableExpression
{

  private Object array;
  private Class componentType;
  private int length;
  private CalriraType javaType;
  private JavaObjectFieldSource memberSource;

  public JavaArrayValue(Object arr)
  {
    array = arr;

    // Array.getLength throws IllegalArgumentException when arr is not an array, and caching the
    // length is sound because a Java array's length cannot change after creation.
    length = Array.getLength(array);
    componentType = array.getClass().getComponentType();
    javaType = ClassMethodMap.forClass(array.getClass());
    memberSource = new JavaObjectFieldSource(arr, this);
  }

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
    return array;
  }


  public boolean hasMember(String name)
  {
    return name.equals("array");
  }

  public boolean isConstant()
  {
    return false;
  }

  public Expression evaluate(Environment env) throws ExpressionException
  {
    return this;
  }

  public int getArgCount()
  {
    return length;
  }

  public Expression getArg(int child) throws ExpressionFailure
  {
    if (child < 0 || child >= length) throw new ExpressionFailure("JavaArray: Bad child " + child + ", length is " + length, this);
    // Each read converts afresh. Primitives and strings become Calrira values, and other objects go
    // through JavaWrapper.wrap again on every call.
    return JavaMapper.fromJava(Array.get(array, child));
  }


  /**
   * This should set the "child"-th element of the array to "newValue".
   */
  public void setElement(int child, Expression newValue)
      throws AssignmentException
  {
    Object o = null;
    try
    {
      // The value is converted to the recorded component type, so for an int[] the Calrira number
      // 7 becomes an Integer that Array.set unboxes; a failed conversion is reported as an
      // AssignmentException naming both types.
      o = JavaMapper.toJava(newValue, componentType, null);
      Array.set(array, child, o);
    }
    catch (ArgumentException e)
    {
      throw new AssignmentException("JavaArray.setChild: cannot assign object of type " + newValue.getTypeName() + " into array of " + componentType.getName(), newValue);
    }
  }

  /**
   * Get an enumerator
   *
   * @return The enumerator
   */
  public Enumerator enumerate(Environment env)
  {
    return new ListCursor(this);
  }



  //------------------------------------------------------------------------

  public String format(Environment env, boolean immediate)
  {
    return "JavaArray:" + componentType.getName() + "[]";
  }


  //------------------------------------------------------------------------

  public boolean isEquivalent(Expression expr, MatchContext matchContext, Environment env,
                              boolean immediate)
  {
    if (this == expr) return true;

    // Two wrappers are equivalent only when they hold the very same array object; distinct arrays
    // with equal contents do not match.
    if ((expr instanceof JavaArrayValue) && (array == ((JavaArrayValue) expr).array)) return true;

    return false;
  }

  public String getTypeName()
  {
    return "JavaArray:" + componentType.getName();
  }


}
