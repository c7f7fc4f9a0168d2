package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * Represents a function that can be looked up and invoked through a
 * {@link FunctionRegistry}.
 */


public interface FunctionDefinition {


	/**
	 * Returns the number of arguments in the argument list accepted by
	 * this function.
	 */
	public int getArity();

	/**
	 * For the given index, <i>i</i>, return a ParameterInfo structure
	 * describing the name and types of the <i>i</i>th argument to this
	 * function.
	 */
	public ParameterInfo getParameter(int i);


	/**
	 * If this is non-null, returns a prefix that is written before the
	 * function's name when the function is described.
	 */
	public String getPrefix();

	/**
	 * Returns <code>true</code> if the function is a pure function.
	 */
	public boolean isPure();
	
	/**
	 * If this returns false, the arguments are passed to the function
	 * unevaluated and no new scope is created when it is called.
	 */
	public boolean isCacheable();

	/**
	 * Returns true if the arguments of this function are bound to their
	 * parameter names in a new context frame when it is called.
	 */
	public boolean hasNamedParams();

	/**
	 * Applies the function to the given arguments.
	 *
	 * @param env the environment
	 * @param parms an ArrayExpression which lists the parameters
	 * @return the result of the function
	 */
	public Expression apply(Environment env, Expression parms)
		throws ExpressionException;
}
