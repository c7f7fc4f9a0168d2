package calrira.javabridge;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.function.FunctionDefinition;
import calrira.function.FunctionSignature;
import calrira.function.FunctionTable2;
import calrira.function.RequiresArgumentsException;
import calrira.types.CalriraType;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An object that represents all of the methods in a particular class and makes
 * their function table available.
 *
 */
public class ClassMethodMap implements CalriraType {


    /**
     * Debugging flag.
     */
    private static final boolean verbose = false;


    /**
     * The type we correspond to.
     */
    private Class type;


    /**
     * The table of methods we know about.  Maps String(name)->Vector(of JavaMethodHolder instances)
     */
    private Hashtable methodsByName;


    /**
     * A cache for finding the method map for a particular class.
     */
    private static Hashtable cache = new Hashtable();


    private ClassMethodMap(Class type) {
        this.type = type;
        loadMethods();
    }

    /**
     * Returns the name of the class this function table wraps.
     */
    public String getName() {
        return type.getName();
    }

    /**
     * Find a function with the specified name that matches the given arguments..
     * The list must be non-null.
     */
    public JavaMethodHolder findMethod(String name, ArrayExpression2 args,
							               Environment env) {

        // Holds every public overload with this name; null means the class has no public method by
        // that name.
        Vector versions = (Vector) methodsByName.get(name);

        if (versions == null)
            return null;


        int matchingMethods = 0;
        int size = versions.size();
        JavaMethodHolder lastMatched = null;

        for (int i = 0; i < size; i++) {
            JavaMethodHolder m = (JavaMethodHolder) versions.elementAt(i);
            Method method = m.getMethod();

			boolean mapped = JavaMapper.matchesMethod(method, args, env);

			if (mapped) {
				// The first match is printed only once a second appears, so an ambiguity lists
				// every candidate while a unique match prints nothing.
				if (matchingMethods == 1) {
                    env.outputln("Can match " + lastMatched.getMethod());
				}

				if (matchingMethods > 0) {
                    env.outputln("Can match " + method);
				}

				++matchingMethods;
            	lastMatched = m;
			}
        }

        // Exactly one match is required. With two or more, printing the message is the only effect
        // and null is returned.
        if (matchingMethods == 1) {
        	return lastMatched;

        } else if (matchingMethods == 0) {
            return null;

        } else {
            // If we have multiple matching methods, we can't call one.
            // (We didn't throw an exception here because this may be called again
            // with a different list of expected arg types.)
            env.outputln("Multiple matches for \"" + name + "\" in class " + getName() + ".  None will be called.");
        }

		// Both the no-match and the ambiguous cases return null; only the printed messages tell
		// them apart.
		return null;
    }


    /**
     * Get a Calrira function for the specified Java method that accepts and
     * returns Calrira objects and does the conversion to and from Java internally.
     * This calls findMethod(name, args, env) and returns the holder's cached
     * function.
     *
     * Name is the method name in Java language, "methodName".
     *
     * Args must be an ArrayExpression2 specifying the number of Java arguments.
     *
     * If no unique matching definition could be found, this returns null.
     */
    public FunctionDefinition resolveWithArgs(String name, ArrayExpression2 args,
                                              Environment env) {
        // null here covers both no match and an ambiguous match.
        JavaMethodHolder match = findMethod(name, args, env);

        if (match == null)
            return null;

        // We want the chosen function to be cached in the holder.
        return match.getCache();
    }


    /**
     * Resolving a function just by name is not supported; this always throws
     * a RequiresArgumentsException.
     */
    public FunctionDefinition resolve(String name, int arity, Environment env)
    throws RequiresArgumentsException {

        // When we always throw an exception ("requires more arguments"), we
        // force all Java calls to be followed by a parenthesized list of
        // arguments.
        throw RequiresArgumentsException.REQUIRES_ARGUMENTS;
    }

    /**
     * Initialize the type map and load the Java methods from the current
     * class.
     */
    private void loadMethods() {
        // Get all the methods
        Method[] methods = type.getMethods();

        // Create a map of the method names to vectors of methods
        methodsByName = new Hashtable();

        // Go through all the methods
        for (Method method : methods) {

            // getMethods() includes inherited public methods, so overloads from superclasses and
            // interfaces share one vector per name.
            Vector overloadSet = (Vector) methodsByName.get(method.getName());
            if (overloadSet == null) {
                // Starts with room for one, since a name often has a single version.
                overloadSet = new Vector(1);
                methodsByName.put(method.getName(), overloadSet);
            }

            overloadSet.addElement(new JavaMethodHolder(method));
        }
    }

    /**
     * Retrieve the class method map for the given Class.
     */
    public static ClassMethodMap forClass(Class clazz) {
        // Like ClassFieldMap, one table per Class, built on first request and then shared.
        ClassMethodMap map = (ClassMethodMap) cache.get(clazz);
        if (map == null) {
            map = new ClassMethodMap(clazz);
            cache.put(clazz, map);
        }

        return map;
    }

    // --------------------------------------------------------------------------------
    // Handle enumeration over all the top level symbols in this scope.

    public Enumeration names() {
        // Built from a new getMethods() call rather than methodsByName, so each overload appears
        // once and gets a new JavaMethodHolder, separate from those findMethod returns.
        return new MethodEnumeration(type);
    }


    // --------------------------------------------------------------------------------
    // This provides an enumeration over all the method names provided by this
    // type.


    private static class MethodEnumeration implements Enumeration {

        /**
         * The list of methods we are enumerating over.
         */
        private Method[] methods;


        /**
         * The current index we return to the next result.
         */
        private int index;

        public MethodEnumeration(Class type) {
            methods = type.getMethods();
            index = 0;
        }


        public boolean hasMoreElements() {
            return index < methods.length;
        }


        public FunctionSignature nextMethod() {
            // Callers must check hasMoreElements() first; reading past the end throws
            // ArrayIndexOutOfBoundsException.
            Method currentMethod = methods[index];
            index++;

            // Note that we have to convert Java methods to local functions
            // that we can map back to Java.
            JavaMethodHolder jm = new JavaMethodHolder(currentMethod);

            // Now return the mapping of the method's name to the wrapper function.
            return new FunctionSignature(currentMethod.getName(), jm.getCache());
        }

        public Object nextElement() {
            return nextMethod();
        }
    }
}
