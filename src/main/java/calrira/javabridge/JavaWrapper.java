package calrira.javabridge;

import calrira.expr.UndefinedExpression;
import calrira.expr.Expression;

import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * Wraps a Java object as the appropriate kind of JavaObject.
 */
public class JavaWrapper {

    /**
     * Maps primitive type names to their Class objects, because Class.forName cannot load names
     * such as "int" or "double".
     */
    private static final Hashtable primitiveTypes;

    static {
        // Make a map of names for primitive types.
        primitiveTypes = new Hashtable();
        primitiveTypes.put("boolean" , Boolean.TYPE);
        primitiveTypes.put("byte"    , Byte.TYPE);
        primitiveTypes.put("char"    , Character.TYPE);
        primitiveTypes.put("short"   , Short.TYPE);
        primitiveTypes.put("int"     , Integer.TYPE);
        primitiveTypes.put("long"    , Long.TYPE);
        primitiveTypes.put("float"   , Float.TYPE);
        primitiveTypes.put("double"  , Double.TYPE);
    }


    private JavaWrapper() {
        // No public constructor or instantiation.
    }


    /**
     * Wrap an object as the correct kind of JavaObject.  This will always
     * return a non-null value.
     */
    public static JavaObject wrap(Object obj) {
        // Wrap the object with some kind of wrapper class, as appropriate.

        if (obj.getClass().isArray()) {
            return new JavaArrayValue(obj);
        } else if (obj instanceof java.util.Enumeration) {
            return new JavaEnumeration((java.util.Enumeration) obj);
        } else if (obj instanceof java.util.Vector) {
            return new JavaVector((java.util.Vector) obj);
        } else {
            // Anything that is not an array, Enumeration or Vector, including other collection
            // types, gets the generic object wrapper.
            return new JavaObjectValue(obj);
        }
    }


    /**
     * Convert a value to wrapped representation if it is non-null, otherwise
     * return UndefinedExpression.INSTANCE.
     */
    public static Expression wrapValue(Object value) {
        // wrap() needs a non-null argument since it calls getClass() first, so a null value
        // becomes UndefinedExpression here instead.
        if (value == null)
            return UndefinedExpression.INSTANCE;
        else
            return wrap(value);
    }


    /**
     * Make a new array of the given class and length.  className will be
     * interpreted first as the name of one of the primitive types ("int",
     * "double", etc.).  If it is not a primitive type, this will attempt to
     * load the named class.
     *
     * Throws ClassNotFoundException if the name doesn't correspond to a
     * primitive type and the class was not found in the classpath.
     */
    public static JavaArrayValue newArray(String className, int length)
        throws ClassNotFoundException {

        // Primitive names are tried first, so "int" gives an int[]; any other name must be a fully
        // qualified class name such as "java.lang.String".
        Class type = (Class) primitiveTypes.get(className);

        if (type == null)
            type = Class.forName(className);

        // Array.newInstance throws NegativeArraySizeException for a negative length.
        return new JavaArrayValue( Array.newInstance(type, length));
    }
}
