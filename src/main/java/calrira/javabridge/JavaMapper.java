/*
 * Converts values between Calrira expressions and Java objects for reflective calls. isMappable
 * answers whether one argument can be passed as a given parameter type, and matchesMethod,
 * matchesConstructor and matchesParameters apply it across a whole argument list to test a
 * candidate. toJava then performs the conversion, and fromJava turns a Java result back into a
 * Calrira value, handing anything it does not recognise to JavaWrapper. Class objects for the
 * boxed and library types are looked up lazily into shared static fields the first time a
 * comparison needs them.
 */
package calrira.javabridge;

import calrira.expr.ArgumentException;
import calrira.expr.BooleanExpression;
import calrira.expr.StringExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.EnumerableExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.NumericExpression;
import calrira.expr.UndefinedExpression;
import calrira.expr.VoidExpression;
import calrira.expr.Truthable;
import calrira.expr.UnitValue;
import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;
import calrira.types.TypeConversions;
import calrira.units.UnitMath2;
import calrira.units.Quantity2;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;

public class JavaMapper
{
  private final static boolean debug = false;

  //---------------------------------------------------------------------

  /**
   *  Determines whether the given Calrira expression can be converted into the
   *  Java object referenced by type.
   */

  public static boolean isMappable(Expression expr, Class type, Environment env)
  {
    // Undefined is accepted for every non-primitive type. toJava turns it into null.
    if (expr == UndefinedExpression.INSTANCE)
    {
      // A null type is accepted here, but a primitive target such as int refuses the undefined
      // value because toJava would have no null it could give.
      return type == null || !type.isPrimitive();
    }
    else if (expr instanceof UnitValue)
    {
      // If the Java type is a numeric type including Integer, Double, Float, Long, Short, Byte, BigInteger, Number, Comparable
      if (type.equals(Integer.TYPE) ||
          type.equals(integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass) ||
          type.equals(Double.TYPE) ||
          type.equals(doubleClass == null ? doubleClass = classForName("java.lang.Double") : doubleClass) ||
          type.equals(Float.TYPE) ||
          type.equals(floatClass == null ? floatClass = classForName("java.lang.Float") : floatClass) ||
          type.equals(Long.TYPE) ||
          type.equals(longClass == null ? longClass = classForName("java.lang.Long") : longClass) ||
          type.equals(Short.TYPE) ||
          type.equals(shortClass == null ? shortClass = classForName("java.lang.Short") : shortClass) ||
          type.equals(Byte.TYPE) ||
          type.equals(byteClass == null ? byteClass = classForName("java.lang.Byte") : byteClass) ||
          type.equals(bigIntegerClass == null ? bigIntegerClass = classForName("java.math.BigInteger") : bigIntegerClass) ||
          type.equals(numberClass == null ? numberClass = classForName("java.lang.Number") : numberClass) ||
          type.equals(comparableClass == null ? comparableClass = classForName("java.lang.Comparable") : comparableClass))
      {
        return true;
      }
      else
      {
        // A number value cannot go to any other type, not even Object, because this branch returns
        // before the generic assignability checks further down.
        return false;
      }
    }
    // If the Java type is String or Comparable and the Calrira type is a StringExpression
    else if ((type.equals(stringClass == null ? stringClass = classForName("java.lang.String") : stringClass) || type.equals(comparableClass == null ? comparableClass = classForName("java.lang.Comparable") : comparableClass)) &&
             (expr instanceof StringExpression))
    {
      // A string is passed as a Java String, and toJava makes the same choice.
      return true;
    }
    else if (type.equals(Boolean.TYPE))
    {
      // Any Truthable expression is accepted for a primitive boolean parameter; the boxed Boolean
      // type does not match this branch and goes on to the later checks.
      if (expr instanceof Truthable)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else if (type.isArray() && (expr instanceof ArrayExpression2 ||
        expr instanceof EnumerableExpression))
    {
      // Any list or enumerable expression is accepted for any array type; the elements themselves
      // are not inspected at this stage.
      return true;
    }
    else if (expr instanceof JavaObject)
    {
      // See if the wrapped object can be assigned to the Java type.
      Object val = ((JavaObject) expr).getObject();

      if (type == null)
        return true;

      // valType is the runtime class of the wrapped object, so for example a wrapped ArrayList
      // passes for a List parameter through isAssignableFrom.
      Class valType = val.getClass();

      // Easy -- object is assignable to argument type
      if (type.isAssignableFrom(valType))
      {
        return true;
      }

      // Try the conversions from wrapper objects to their primitive types
      // for numbers, characters, and booleans.
      if (type.equals(Integer.TYPE) &&
          valType.equals(integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass))
      {
        // int.class is not assignable from Integer.class, so without these pairings a wrapped
        // Integer, Double and so on could never reach the matching primitive parameter.
        return true;
      }
      if (type.equals(Double.TYPE) &&
          valType.equals(doubleClass == null ? doubleClass = classForName("java.lang.Double") : doubleClass))
      {
        return true;
      }
      if (type.equals(Float.TYPE) &&
          valType.equals(floatClass == null ? floatClass = classForName("java.lang.Float") : floatClass))
      {
        return true;
      }
      if (type.equals(Long.TYPE) &&
          valType.equals(longClass == null ? longClass = classForName("java.lang.Long") : longClass))
      {
        return true;
      }
      if (type.equals(Character.TYPE) &&
          valType.equals(characterClass == null ? characterClass = classForName("java.lang.Character") : characterClass))
      {
        return true;
      }
      if (type.equals(Short.TYPE) &&
          valType.equals(shortClass == null ? shortClass = classForName("java.lang.Short") : shortClass))
      {
        return true;
      }
      if (type.equals(Byte.TYPE) &&
          valType.equals(byteClass == null ? byteClass = classForName("java.lang.Byte") : byteClass))
      {
        return true;
      }
      if (type.equals(Boolean.TYPE) &&
          valType.equals(booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass))
      {
        return true;
      }

    }
    else
    {
      // Other Calrira expressions are passed unchanged when the parameter type accepts their class,
      // e.g. an Object parameter.
      if (type.isAssignableFrom(expr.getClass()))
      {
        return true;
      }
    }

    // This is also reached by fall-through. Any supertype of String, such as Object or
    // CharSequence, takes a string as a Java String.
    if ((expr instanceof StringExpression)
        && type.isAssignableFrom(stringClass == null ? stringClass = classForName("java.lang.String") : stringClass))
    {
      return true;
    }

    // Everything not accepted above, including wrapped objects that fit no pairing, is refused.
    return false;
  }



  //------------------------------------------------------------------------

  /**
   * Converts the given expression into the Java type "type" using exact
   * mapping rules.
   */

  public static Object toJava(Expression expr, Class type, Environment env) throws ArgumentException
  {
    // Undefined is tested before the target type, so it maps to null for every non-primitive target.
    if (expr == UndefinedExpression.INSTANCE)
    {
      // The undefined value maps to null, which no primitive type can hold.
      if (type.isPrimitive())
      {
        // Example: undefined passed for an int parameter ends here, while for Integer or String it
        // yields null.
        throw new ArgumentException("Cannot convert undefined value to " + type.getName() + ".", expr);
      }
      return null;
    }
    else if (type.equals(Integer.TYPE) ||
        type.equals(integerClass == null ? integerClass = classForName("java.lang.Integer") : integerClass))
    {
      if (expr instanceof UnitValue)
      {
        try
        {
          // NotAnIntegerException from TypeConversions.asInt is rethrown as an ArgumentException
          // that also carries the formatted value and the original message.
          return new Integer(TypeConversions.asInt(expr));
        }
        catch (NotAnIntegerException nae)
        {
          throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".\n " + nae, expr);
        }
      }
      else if (expr instanceof JavaObject)
      {
        // A wrapped Java object is handed back unchanged through unwrap, with no check against the
        // target type at this point.
        return unwrap((JavaObject) expr, type);
      }
      else
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".", expr);
      }
    }
    else if (type.equals(Long.TYPE) ||
        type.equals(longClass == null ? longClass = classForName("java.lang.Long") : longClass))
    {
      if (expr instanceof UnitValue)
      {
        try
        {
          return new Long(TypeConversions.asLong(expr));
        }
        catch (NotAnIntegerException nae)
        {
          throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".\n " + nae, expr);
        }
      }
      else if (expr instanceof JavaObject)
      {
        return unwrap((JavaObject) expr, type);
      }
      else
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".", expr);
      }
    }
    else if (type.equals(Double.TYPE) ||
        type.equals(doubleClass == null ? doubleClass = classForName("java.lang.Double") : doubleClass))
    {
      if (expr instanceof UnitValue)
      {
        Quantity2 quant2 = ((UnitValue) expr).getUnit2();
        // Only a dimensionless quantity is converted, so a value that carries a unit is refused
        // instead of being passed as a bare number.
        if (UnitMath2.isDimensionless(quant2))
        {
          try
          {
            // A non-real number makes toDouble throw NotRealException, so complex values are
            // refused.
            return new Double(quant2.getNumber().toDouble());
          }
          catch (NotRealException nre)
          {
            throw new ArgumentException("Cannot convert non-real number to " + type.getName() + ".", expr);
          }
        }
        else
        {
          throw new ArgumentException("Cannot convert non-dimensionless value to " + type.getName() + ".", expr);
        }

      }
      else if (expr instanceof JavaObject)
      {
        return unwrap((JavaObject) expr, type);
      }
      else
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".", expr);
      }
    }
    else if (type.equals(Float.TYPE) ||
        type.equals(floatClass == null ? floatClass = classForName("java.lang.Float") : floatClass))
    {
      if (expr instanceof UnitValue)
      {
        Quantity2 quant2 = ((UnitValue) expr).getUnit2();
        if (UnitMath2.isDimensionless(quant2))
        {
          double d;
          try
          {
            d = quant2.getNumber().toDouble();
          }
          catch (NotRealException nre)
          {
            throw new ArgumentException("Cannot convert non-real number to " + type.getName() + ".", expr);
          }

          // The range test rejects magnitudes that a float cannot hold: 1e39 exceeds
          // Float.MAX_VALUE (about 3.4e38) and is refused, while 1e-50 passes and new Float rounds
          // it to 0.0. A NaN fails both comparisons and so passes through unchanged.
          if (d > Float.MAX_VALUE || d < -Float.MAX_VALUE)
          {
            throw new ArgumentException("Value " + d + " cannot fit in a float. " + type.getName() + ".", expr);
          }
          else
          {
            return new Float(d);
          }
        }
        else
        {
          throw new ArgumentException("Cannot convert non-dimensionless value to " + type.getName() + ".", expr);
        }

      }
      else if (expr instanceof JavaObject)
      {
        return unwrap((JavaObject) expr, type);
      }
      else
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".", expr);
      }
    }
    else if (type.equals(stringClass == null ? stringClass = classForName("java.lang.String") : stringClass) &&
             (expr instanceof StringExpression))
    {
      // A String target takes this branch only for string expressions; any other expression with a
      // String target continues to the later checks.
      return ((StringExpression) expr).getValue();
    }
    else if (type.equals(Short.TYPE) ||
        type.equals(shortClass == null ? shortClass = classForName("java.lang.Short") : shortClass))
    {
      if (expr instanceof UnitValue)
      {
        try
        {
          return new Short(TypeConversions.asShort(expr));
        }
        catch (NotAnIntegerException nae)
        {
          throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".\n " + nae, expr);
        }
      }
      else if (expr instanceof JavaObject)
      {
        return unwrap((JavaObject) expr, type);
      }
      else
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".", expr);
      }
    }
    else if (type.equals(Byte.TYPE) ||
        type.equals(byteClass == null ? byteClass = classForName("java.lang.Byte") : byteClass))
    {
      if (expr instanceof UnitValue)
      {
        try
        {
          return new Byte(TypeConversions.asByte(expr));
        }
        catch (NotAnIntegerException nae)
        {
          throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".\n " + nae, expr);
        }
      }
      else if (expr instanceof JavaObject)
      {
        return unwrap((JavaObject) expr, type);
      }
      else
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".", expr);
      }
    }
    else if (type.equals(Boolean.TYPE) ||
             type.equals(booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass))
    {
      if (expr instanceof Truthable)
      {
        // Any Truthable converts through its isTrue result, which is autoboxed to a Boolean for
        // both the primitive and the boxed target.
        return ((Truthable) expr).isTrue();
      }
      else if (expr instanceof JavaObject)
      {
        return unwrap((JavaObject) expr, type);
      }
      else
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".", expr);
      }
    }
    else if (type.equals(bigIntegerClass == null ? bigIntegerClass = classForName("java.math.BigInteger") : bigIntegerClass) &&
             (expr instanceof UnitValue))
    {
      try
      {
        // BigInteger is matched here only for number values; a wrapped BigInteger skips this
        // branch and is handled by the assignability test below.
        return TypeConversions.asBigInteger(expr);
      }
      catch (NotAnIntegerException nae)
      {
        throw new ArgumentException("Cannot convert value " + env.format(expr) + " (" + expr + ") to " + type.getName() + ".\n " + nae, expr);
      }
    }
    else if (expr instanceof JavaObject)
    {
      // See if the wrapped object can be assigned to the Java type.

      Object val = ((JavaObject) expr).getObject();

      // First, try to do it the normal way
      if (type.isAssignableFrom(val.getClass()))
      {
        // When the wrapped object is not assignable, control falls through to the array and string
        // checks and finally to the error at the end.
        return val;
      }
    }
      else
      {
        // A Calrira expression whose own class fits the parameter, for example an Object
        // parameter, is passed as the expression object itself.
        if (type.isAssignableFrom(expr.getClass()))
        {
          return expr;
        }
      }

    if (type.isArray() && expr instanceof ArrayExpression2)
    {
      // a Calrira list is mapped onto a Java array

      Class etype = type.getComponentType();

      // Each element is converted recursively with the component type, so a list of lists can fill
      // an int[][] and an element failure propagates from the inner call. Example: the list [1, 2,
      // 3] with type int[] gives a new int[3] whose slots Array.set fills by unboxing each
      // Integer.
      int nargs = expr.getArgCount();
      Object arr = Array.newInstance(etype, nargs);

      for (int i = 0; i < nargs; i++)
      {
        try
        {
          Array.set(arr, i, toJava(expr.getArg(i), etype, env));
        }
        catch (ExpressionFailure r)
        {
          // getArg's ExpressionFailure is not in this method's throws clause, so it is rethrown as
          // an ArgumentException.
          throw new ArgumentException("JavaMapper: when mapping Calrira list to Java array, got unexpected InvalidChildException", expr);
        }
      }

      return arr;
    }

    if ((expr instanceof StringExpression) &&
        type.isAssignableFrom(stringClass == null ? stringClass = classForName("java.lang.String") : stringClass))
    {
      // A supertype of String that the expression's own class did not already satisfy receives the
      // plain Java String.
      return ((StringExpression) expr).getValue();
    }


    // Every case that found no conversion ends here.
    throw new ArgumentException("JavaMapper.map:  Cannot convert value to " + type.getName() + ".", expr);

  }

  //---------------------------------------------------------------------

  /**
   * Converts the specified Java object into the most appropriate
   * Calrira object.
   */

  public static Expression fromJava(Object j)
  {
    if (j == null)
    {
      // null maps to the undefined value, the reverse of toJava mapping undefined to null.
      return UndefinedExpression.INSTANCE;
    }

    // The known boxed types are tested before the generic wrap so that Java numbers, strings and
    // booleans become native Calrira values.
    if (j instanceof Integer)
    {
      return NumericExpression.fromInteger((Integer)j);
    }
    else if (j instanceof Long)
    {
      return NumericExpression.fromLong((Long)j);
    }
    else if (j instanceof Double)
    {
      return NumericExpression.fromDoubleBoxed((Double)j);
    }
    else if (j instanceof Float)
    {
      return NumericExpression.fromFloat((Float) j);
    }
    else if (j instanceof Character)
    {
      // A char becomes a one-character string, so 'x' gives the string "x".
      return new StringExpression((((Character) j).toString()));
    }
    else if (j instanceof String)
    {
      return new StringExpression((String) j);
    }
    else if (j instanceof Boolean)
    {
      return BooleanExpression.valueOf((Boolean) j);
    }
    else if (j instanceof Short)
    {
      // Short and Byte are widened to int, so a byte of -5 becomes the integer -5.
      return NumericExpression.fromInt(((Short) j).intValue());
    }
    else if (j instanceof Byte)
    {
      return NumericExpression.fromInt(((Byte) j).intValue());
    }
    else if (j instanceof Void)
    {
      return VoidExpression.INSTANCE;
    }
    else if (j instanceof BigInteger)
    {
      return NumericExpression.fromBigInteger((BigInteger) j);
    }
    else
    {
      // Anything else, including arrays and other library objects, is left to JavaWrapper.wrap.
      return JavaWrapper.wrap(j);
    }

  }

  /**
   *
   * @param method a reference to the method to test against.
   * @param args a list of arguments that the method will have to match.
   * @param env
   * @return true if the specified Calrira args can be converted into the
   * parameter types of "method".
   */
  public static boolean matchesMethod(Method method, ArrayExpression2 args, Environment env)
  {
    // Only the parameter types are compared; the method's name and return type play no part in the
    // test.
    Class[] paramTypes = method.getParameterTypes();
    return matchesParameters(paramTypes, args, env);
  }

  // Return "true" if the specified Calrira args can be converted
  // into the specified Java constructor arguments.

  public static boolean matchesConstructor(Constructor ctor, ArrayExpression2 args, Environment env)
  {
    Class[] paramTypes = ctor.getParameterTypes();
    return matchesParameters(paramTypes, args, env);
  }
  
  /**
   * Determines if a set of Java parameters matches a given list of expression arguments.
   */
  public static boolean matchesParameters(Class[] paramTypes, ArrayExpression2 args, Environment env)
  {
      int nargs = paramTypes.length;

      // The counts must agree; with zero parameters and zero arguments the loop is skipped and the
      // result is true.
      if (nargs != args.getArgCount())
      {
          return false;
      }

      for (int i = 0; i < nargs; i++)
      {
          Class t = paramTypes[i];

          try
          {
              // The first argument that isMappable rejects ends the test with false; each position
              // is checked on its own, and nothing here ranks several overloads that all match.
              if (!JavaMapper.isMappable(args.getArg(i), t, env))
                  return false;
          }
          catch (ExpressionFailure e)
          {
              // A failure reading an argument is reported through env.outputln and the loop moves
              // on, so that argument does not by itself reject the match.
              env.outputln("JavaObjectFunctionSource: Got unexpected error in getChild argument number " + i + ":\n" + e);
          }
      }

      return true;
  }
  
  //---------------------------------------------------------------------

  private static Object unwrap(JavaObject jo, Class type)
  {
    // The wrapped object is returned unchanged; type takes no part in the result.
    return jo.getObject();
  }

  //---------------------------------------------------------------------
  // Cached class references.

  static Class integerClass, doubleClass, floatClass, longClass, shortClass,
      byteClass, bigIntegerClass, numberClass, comparableClass,
      stringClass, characterClass, booleanClass;

  /**
   * Loads a class by name for the cached fields above, each of which starts null and is filled on
   * the first comparison that needs it through the conditional assignments in isMappable and
   * toJava. A missing class becomes NoClassDefFoundError, an unchecked error, so callers carry no
   * throws clause for it.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
