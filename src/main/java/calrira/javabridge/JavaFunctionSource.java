/*
 * Registers the Java bridge functions on one shared table: two forms of newJava, plus
 * newJavaArray, staticJava and callJava. Each function takes a class name as a string and passes
 * it to a check on the environment's security helper before resolving the class. It then uses
 * reflection to build an object, allocate an array, read a public static field, or call a method
 * chosen by name and arguments. Java results return to Calrira through JavaWrapper, and argument
 * lists go through JavaMapper for matching and conversion. All registration happens once, in the
 * private constructor of the singleton.
 */
package calrira.javabridge;

import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ParseException;
import calrira.expr.UndefinedExpression;
import calrira.errors.NotAnIntegerException;
import calrira.function.BinaryFunction;
import calrira.function.BuiltinFunctions;
import calrira.function.FunctionDefinition;
import calrira.function.FunctionTable;
import calrira.function.MapOverListFunction;
import calrira.function.PairFunction;
import calrira.function.TernaryFunction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * A set of functions dealing with Java and the relationship between Calrira
 * objects and Java objects.
 *
 */
public class JavaFunctionSource extends FunctionTable {

    /**
     * A singleton instance of the global java function source.
     */
    public static final JavaFunctionSource instance = new JavaFunctionSource();

    /**
     * Private so that the static instance is the only table; the name is handed to FunctionTable
     * and every function is registered before the constructor returns.
     */
    private JavaFunctionSource() {
		super("JavaFunctionSource");
		registerFunctions();
    }


    /**
     * Registers two definitions under the name newJava: a single-argument MapOverListFunction and
     * a name-plus-arguments PairFunction.
     */
    private void registerFunctions() {
        //---------------------------------------------------------
        registerFunction("newJava", new MapOverListFunction(false) {
          // newJava with one argument: the element must be a StringExpression naming the
          // class, which is built with its public no-argument constructor.
          protected Expression applyToElement(Environment env, Expression elem)
          throws ArgumentException, ParseException {
            // The security check runs before Class.forName, so the class is loaded only after the
            // check returns; an argument that is not a StringExpression skips to the final else
            // and raises ArgumentException.
            if (elem instanceof StringExpression) {
              Class clazz = null;
              try {
                  String name = ((StringExpression)elem).getValue();

                  // Check that this Java object may be created.
                  env.getSecurityHelper().checkCreateJavaObject(name);

                  // Class.forName with a single name also initializes the class, so its static
                  // initializers run here, before any instance is made.
                  clazz = Class.forName(name);
              } catch (ClassNotFoundException e) {
                throw new ArgumentException("newJava: class " +
                                            ((StringExpression) elem).getValue() +
                                            " not found in classpath.\n" + e, elem);
              }

              // Now instantiate the class
              try {
                // Class.newInstance calls the public no-argument constructor; any exception that
                // constructor throws passes through unwrapped, so only the two reflection failures
                // below become ArgumentExceptions. wrap needs a non-null object and never gets
                // null here.
                return JavaWrapper.wrap(clazz.newInstance());
              } catch (InstantiationException e) {
                // InstantiationException comes, for example, from an abstract class, an interface
                // or a class without a no-argument constructor.
                throw new ArgumentException("newJava: could not instantiate " +
                                            ((StringExpression) elem).getValue() +
                                            " could not be instantiated with no arguments:\n" + e, elem);
              } catch (IllegalAccessException e) {
                throw new ArgumentException("newJava: could not instantiate " +
                                            ((StringExpression) elem).getValue() +
                                            " could not be instantiated due to access restrictions:\n" + e, elem);
              }
            } else
              throw new ArgumentException("newJava[str]: argument must be the name of a class in your classpath.  Argument was " + env.format(elem), this);
          }
        });

        //---------------------------------------------------------
        registerFunction("newJava", new PairFunction(false) {
          // The two-argument newJava picks a public constructor by its arguments: each one from
          // getConstructors is tested with JavaMapper.matchesConstructor, and the arguments are
          // converted and the constructor invoked only when exactly one matches. No match returns
          // null; several matches print a message and then reach the ArgumentException after the
          // if.
          protected Expression evaluatePair(Environment env, Expression nameExpr,
                                            Expression args)
          throws ExpressionException, ParseException {
            if (nameExpr instanceof StringExpression) {
              Class clazz = null;
              String name = ((StringExpression)nameExpr).getValue();
              try {
                env.getSecurityHelper().checkCreateJavaObject(name);
                clazz = Class.forName(name);
              } catch (ClassNotFoundException e) {
                throw new ArgumentException("newJava: class " + name +
                                            " not found in classpath.\n" + e, nameExpr);
              }

              // Get the array of constructors
              Constructor[] constructors = clazz.getConstructors();

              // Search for a constructor that matches the method signature
              Constructor match = null;
              // count tallies matching constructors while match keeps the last one found, which is
              // used only when count ends at 1.
              int count = 0;

              // The second argument is used as the list when it is an ArrayExpression2; otherwise
              // it becomes the only child of a new ArrayExpression, so a lone value gives numArgs
              // 1.
              ArrayExpression2 argList;
              if (args instanceof ArrayExpression2) {
                argList = (ArrayExpression2) args;
              } else {
                argList = new ArrayExpression(1);
                ((ArrayExpression)argList).appendChild(args);
              }

              // A constructor that matches is relied on to take numArgs parameters, since argTypes
              // below is indexed by the same counter as the argument list.
              int numArgs = argList.getArgCount();

              for (int i=0; i < constructors.length; i++) {
                Constructor m = constructors[i];

                if (JavaMapper.matchesConstructor(m, argList, env)) {
                  match = m;
                  count++;
                }
              }

              // For example, with four public constructors of which two match, count is 2, nothing
              // is invoked and the printed message names the class.
              if (count == 1) {

                // Load the arguments
                Object[] javaArgs = new Object[numArgs];
                Class[] argTypes = match.getParameterTypes();

                for (int i=0; i < numArgs; i++) {
                  // Each Calrira argument is converted to the declared type of the parameter at
                  // the same position.
                  javaArgs[i] = JavaMapper.toJava(argList.getArg(i), argTypes[i], env);
                }


                // Now instantiate the class
                try {
                  // Constructor.newInstance wraps an exception from the constructor body in
                  // InvocationTargetException, which the third catch turns into an
                  // ArgumentException.
                  return JavaWrapper.wrap(match.newInstance(javaArgs));
                } catch (InstantiationException e) {
                  throw new ArgumentException("newJava: could not instantiate " +
                                              name + " could not be instantiated with arguments " +
                                              env.format(argList) + "\n" + e, this);
                } catch (IllegalAccessException e) {
                  throw new ArgumentException("newJava: could not instantiate " +
                                              name + " could not be instantiated due to access restrictions:\n" + e, nameExpr);
                } catch (InvocationTargetException e) {
                  throw new ArgumentException("newJava: could not instantiate " +
                                              name + " could not be instantiated:\n" + e, nameExpr);
                }
              } else if (count == 0) {
                // No match.
                return null;
              } else {
                // If we have multiple matching methods, we can't call one.
                env.outputln("Multiple matches for constructor " + name +
                      "\" in class" + JavaFunctionSource.this.getName() + ".  None will be called.");
              }
            }
            // Reached when the name is not a StringExpression, and also after several constructors
            // matched, since that branch does not return.
            throw new ArgumentException("newJava[str, args]: argument must be the name of a class in your classpath.  Argument was " + env.format(nameExpr), this);
          }
        });


        //---------------------------------------------------------
        registerFunction("newJavaArray", new PairFunction(false) {
          // newJavaArray[name, length] accepts a primitive type name such as "int" or a class
          // name, and both are checked by the security helper first. For example,
          // newJavaArray["int", 3] converts 3 with asInt and returns a JavaArrayValue around a new
          // int[3] holding zeros.
          protected Expression evaluatePair(Environment env, Expression nameExpr,
                                            Expression numExpr)
          throws ExpressionException, ParseException {
            if (nameExpr instanceof StringExpression) {
              String name = ((StringExpression) nameExpr).getValue();

              // Check that this Java object may be created.
              env.getSecurityHelper().checkCreateJavaObject(name);


              // Load the length of the array.
              int num = 0;
              try {
                // Anything asInt rejects with NotAnIntegerException becomes an ArgumentException;
                // the length is not range-checked here, and Array.newInstance throws
                // NegativeArraySizeException for a value below zero.
                num = BuiltinFunctions.asInt(numExpr);
              } catch (NotAnIntegerException noe) {
                throw new ArgumentException("newJavaArray: Argument 1 should be a positive integer containing the length when constructing " +
                                            name + ".\n  Argument was " + env.format(numExpr), this);
              }

              try {
                // JavaWrapper.newArray looks up the primitive names before calling Class.forName,
                // so ClassNotFoundException arises only for a name that is neither.
                return JavaWrapper.newArray(name, num);
              } catch (ClassNotFoundException e) {
                throw new ArgumentException("newJavaArray: class " + name +
                                            " not found in classpath.\n" + e, nameExpr);
              }
            } else
              throw new ArgumentException("newJavaArray[str, len]: argument must be the name of a class in your classpath.  Argument was " + env.format(nameExpr), this);
          }
        });

        //---------------------------------------------------------
        registerFunction("staticJava", new BinaryFunction(false) {
          // staticJava[className, fieldName] reads a field through ClassFieldMap, which holds the
          // public fields from getFields, including inherited ones, and is cached per class.
          protected Expression compute(Environment env, Expression expr1,
          		          Expression expr2) throws ArgumentException, ParseException {
			// staticJava takes a class name and a field name; both arrive as
			// StringExpressions, and the field name is read with getValue().
			if (expr1 instanceof StringExpression &&
				expr2 instanceof StringExpression) {
                String className =
                  ((StringExpression)expr1).getValue();

                String fieldName =
                  ((StringExpression)expr2).getValue();

                // Check that static fields of this class may be read.
                env.getSecurityHelper().checkAccessStaticField(className);


                // Get the class
                Class clazz = null;

                try {
                  clazz = Class.forName(className);
                } catch (ClassNotFoundException e) {
                  throw new ArgumentException("staticJava: No class named " + className +
                                              "\n " + e, this);
                }

                // Get the class's field map
                ClassFieldMap map = ClassFieldMap.forClass(clazz);

                if (map == null)
                  throw new ArgumentException("staticJava: No class map for " + className, this);

                // Find the field with the specified name.
                Field field = map.getField(fieldName);

                if (field == null)
                	throw new ArgumentException("staticJava: Class " +
                						   className + " has no field called " +
                						   fieldName, this);

                // Find the value of the field associated with null, since we
                // are evaluating this as a static field.
                Object result = null;
                try {
                  // A null target reads the static value; primitive values arrive boxed, so
                  // staticJava["java.lang.Integer", "MAX_VALUE"] yields an Integer wrapped as a
                  // JavaObjectValue. For a public instance field, Field.get with a null target
                  // throws NullPointerException, which is not caught here. A null value becomes
                  // UndefinedExpression.INSTANCE because wrap calls getClass on its argument.
                  result = field.get(null);
                } catch (IllegalAccessException e) {
                  throw new ArgumentException("staticJava: Access exception in " +
                                              className + " getting field " + fieldName + "\n " + e, this);
                }

                // If it's null, return UndefinedExpression.
                if (result == null)
                  return UndefinedExpression.INSTANCE;
                else
                  return JavaWrapper.wrap(result);
			} else
              throw new ArgumentException("staticJava[className, field] passed invalid arguments: [" +
              								env.format(expr1) + ", " +
              								env.format(expr2) + "]", this);
          }
        });


        //---------------------------------------------------------
        registerFunction("callJava", new TernaryFunction(false) {
          // callJava[className, methodName, args] finds a method through the per-class
          // ClassMethodMap, whose resolveWithArgs returns null unless exactly one overload of that
          // name matches the arguments. The chosen JavaMethodFunction is run by the environment's
          // function manager with the original third argument.
          protected Expression evaluateArgs(Environment env, Expression expr1,
          		          Expression expr2, Expression expr3)
          throws ArgumentException, ParseException, ExpressionException {
			if (expr1 instanceof StringExpression &&
				expr2 instanceof StringExpression) {
                String className =
                  ((StringExpression)expr1).getValue();

                // Check that static methods of this class may be called.
                env.getSecurityHelper().checkCallStaticMethod(className);

                String methodName =
                  ((StringExpression)expr2).getValue();


                // Get the class
                Class clazz = null;

                try {
                  clazz = Class.forName(className);
                } catch (ClassNotFoundException e) {
                  throw new ArgumentException("callJava: No class named " + className +
                                              "\n " + e, this);
                }

                // Get the class's function map
                ClassMethodMap map = ClassMethodMap.forClass(clazz);

                if (map == null)
                  throw new ArgumentException("callJava: No function map for " + className, this);

                // Find a function with the specified name that matches the arguments.
                FunctionDefinition def = null;

                // Wrapping works as in newJava: a lone value becomes a one-element ArrayExpression
                // for matching, though the unwrapped expr3 is what is later passed to
                // invokeFunction.
                if (expr3 instanceof ArrayExpression2)
                  def = map.resolveWithArgs(methodName, (ArrayExpression2) expr3, env);
                else {
                  ArrayExpression argList = new ArrayExpression(1);
                  argList.appendChild(expr3);
                  def = map.resolveWithArgs(methodName, argList, env);
                }


                // def is null when the class has no method of that name, none matches, or several
                // match; in the last case findMethod has already printed each candidate.
                if (def == null) {
                  throw new ArgumentException("callJava[" + className + ", " + methodName + ", " + env.format(expr3) + ": could not find function match.", this);
                }

				// Call the function
				return env.getFunctionManager().invokeFunction(def, env, expr3, false, null, false);
			} else
              throw new ArgumentException("callJava[className, methodName, args] passed invalid arguments: [" +
              								env.format(expr1) + ", " +
              								env.format(expr2) + "]", this);
          }
        });
    }
}
