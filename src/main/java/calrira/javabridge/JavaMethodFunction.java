package calrira.javabridge;

import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression2;
import calrira.expr.Accumulator;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.function.AbstractFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents a Java method and has the job of coercing the calrira
 * arguments into arguments to the method call and performing the call as
 * necessary.  This assumes that the passed list of arguments matches the method
 * signature for the function.
 *
 */
public class JavaMethodFunction extends AbstractFunction {


    /**
     * The definition we use to resolve the method.
     */
    private JavaMethodHolder definition;


    /**
     * Debugging flag.
     */
    private static final boolean verbose = false;


    public JavaMethodFunction(JavaMethodHolder definition) {
        super(definition.getMethod(), false);
        this.definition = definition;
    }

    /**
     * Convert the Calrira list to a set of Java arguments (handling type
     * conversion, etc.) and perform the method call.
     */
    public Expression evaluateBody(Environment env, Expression values)
    throws ExpressionException {
        JavaObject obj = null;
        Object o = null;
        Method method = definition.getMethod();
        // When no 'this' is bound, o stays null; Method.invoke ignores its target for static
        // methods.
        Accumulator thisVariable = env.getSymbolDefinition("this", false);

        if (thisVariable != null) {
            // The bound value must be a JavaObject, or this cast throws ClassCastException.
            obj = (JavaObject) thisVariable.result();
            if (obj != null) {
                o = obj.getObject();
            } else {
                env.outputln("JavaFunctionDefinition.doEvaluation: obj is null for 'this'");
            }
        }


        int numArgs = values.getArgCount();

        Class[] parameterTypes = method.getParameterTypes();


        // Load the arguments
        Object[] javaArgs = new Object[numArgs];

        // parameterTypes is indexed by the argument count, so values must not hold more arguments
        // than the method has parameters.
        for (int i=0; i < numArgs; i++) {
            javaArgs[i] = JavaMapper.toJava(values.getArg(i),
                                            parameterTypes[i], env);
        }


        Object val;

        try {

            // IllegalAccessException can arise when a public method is reached through a class
            // that is not itself public.
            val = method.invoke(o, javaArgs);

        } catch (IllegalAccessException e) {

            /* The method could not be accessed through the object's class, so
             * try the matching method of each superclass instead. */

            // First make sure we have a Java class to consider.
            String objName = "";
            if (obj != null && obj.getObject() != null) {
                Class clazz = obj.getObject().getClass();
                objName = clazz.getName();


                // Now iterate up the chain of superclasses.
                Class superclass = clazz.getSuperclass();
                // Walks the superclasses upward and stops at the first one with a unique,
                // different matching method.
                while (superclass != null) {

                    // Then find the most specific function for the base class

                    ClassMethodMap basismap = ClassMethodMap.forClass(superclass);
                    // values must be an ArrayExpression2 here, or this cast throws
                    // ClassCastException.
                    JavaMethodHolder shadowedDefinition = basismap.findMethod(method.getName(), (ArrayExpression2)values, env);
                    if (shadowedDefinition != null) {

                        try {

                            // Then resolve against that definition's cached value.
                            JavaMethodFunction shadowedFunction = shadowedDefinition.getCache();

                            // If the found method is the same method, we're still in trouble.
                            if (shadowedDefinition.getMethod() == definition.getMethod()) {
                                // Try next superclass
                            } else {
                                // Only a method other than the one that just failed is used, since
                                // the same Method would fail the same way again.
                                definition.update(shadowedDefinition.getMethod(), shadowedFunction);

                                // Now call the superclass's version.
                                return shadowedFunction.evaluateBody(env, values);
                            }
                        } catch (ArgumentException ae) {
                            // Failed; try the next superclass.
                        }
                    }

                    // If we've gotten here, the function wasn't found.  Try
                    // the same thing one more up the chain of superclasses.
                    superclass = superclass.getSuperclass();
                }
            }

            // If we got here, everything's gone awry.
            throw new ArgumentException("Could not call Java method " + objName + "." + method.getName() + ":\n " + e, null);
        } catch (InvocationTargetException e) {
            String objName = "";
            if (obj != null && obj.getObject() != null)
                objName = obj.getObject().getClass().getName();

            // InvocationTargetException means the Java method itself threw; its cause is appended
            // so the original exception is visible.
            throw new ArgumentException("Could not call method " + objName + "." + method.getName() + ":\n " + e + "\n" + e.getCause(), null);
        }

        return JavaMapper.fromJava(val);
    }
}
