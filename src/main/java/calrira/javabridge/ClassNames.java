/*
 * Returns a class's canonical name by calling getCanonicalName through reflection, falling back to
 * getName() when that method cannot be found or its call throws.
 */
package calrira.javabridge;

import java.lang.reflect.Method;

public class ClassNames {

  public static String canonicalName(Class clazz) {
     try {
      Class classClass = clazz.getClass();
      Class[] paramTypes = new Class[0];
      Object[] args = new Object[0];
      Method method = classClass.getMethod("getCanonicalName", paramTypes);
      try {
        Object result = method.invoke(clazz, args);
        return (String) result;
      } catch (Exception e) {}
    } catch (NoSuchMethodException e) {}

    return clazz.getName();
  }
}
