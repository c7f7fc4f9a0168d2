package calrira.function;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.runtime.ObjectValue;

import java.util.Enumeration;

/**
 * This interface describes an object that can find functions
 * and evaluate them dynamically.
 *
 * <p>
 * Functions are resolved by name and by the number of arguments
 * passed.  If a function cannot be chosen without knowing the
 * arguments' values, the arguments are evaluated and the lookup is
 * repeated with the evaluated arguments.
 */

public interface FunctionRegistry {

	/**
	 * Locates a function based on its name.
	 *
	 * If a function with the given name takes howmany arguments, it is
	 * returned.  Otherwise another function with that name may still be
	 * returned.
	 *
	 * @param msg the method's name
	 * @param howmany the number of arguments
	 */
	public FunctionDefinition lookupFunction(String msg, int howmany,
		Environment env) throws RequiresArgumentsException;


	/**
	 * Invokes a function with a given function name (msg) and with a given
	 * ArrayExpression which holds the arguments passed to the function.
	 *
	 * @param msg function name
	 * @param env environment to search in
	 * @param parms an ArrayExpression with the args passed to the function.
	 * @param context a ObjectValue to be used to get a scope
	 * @param newScope whether the function is called in a new scope
	 * @param fl told which function was resolved; may be null
	 */

	public Expression callFunction(String msg, Environment env,
	                               ArrayExpression2 parms, ObjectValue context, boolean newScope,
	                               FunctionListener fl) throws ExpressionException;

	/** Same as callFunction. */
	public Expression invoke(String msg, Environment env,
	                         ArrayExpression2 parms, ObjectValue context, boolean newScope,
	                         FunctionListener fl) throws ExpressionException;


	/**
	 * Invokes the given function.  If evaluate_args is true, the arguments
	 * are evaluated before they are passed to it.
	 **/
	public Expression invokeFunction(FunctionDefinition fd, Environment env, Expression parms,
	                                 boolean evaluate_args, ObjectValue context,
	                                 boolean newScope) throws ExpressionException;

	/**
	 * Push a FunctionTable2 object onto this stack of managers.
	 * The argument scoped is true if this manager starts a new scope.
	 */
	public void addFunctionSource(FunctionTable2 fm, boolean scoped);

	/** Same as addFunctionSource. */
	public void install(FunctionTable2 fm, boolean scoped);

	/**
	 * Must pair with addFunctionSource. In FunctionManager it restores the scope frame recorded at the
	 * matching push, and popping an empty stack does nothing.
	 */
	public void popManager();

	/**
	 * Search the current stack of managers to look for one with a particular
	 * name.
	 */
	public FunctionTable2 lookup(String name);


	/**
	 * See the top of the context stack.
	 */
	public ObjectValue peekContext();

	/**
	 * FunctionManager pushes and pops a context around each invokeFunction call that is given one,
	 * so calls must stay balanced.
	 */
	public void pushContext(ObjectValue context);

	/**
	 * Returns the removed context.
	 */
	public ObjectValue popContext();


	/**
	 * In FunctionManager, each manager's functions are chained from the bottom of the stack up.
	 */
	public Enumeration getFunctions();

}
