package calrira.function;

import calrira.expr.Accumulator;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.ReturnOutsideFunctionException;
import calrira.expr.ScopedExpression;
import calrira.expr.StringExpression;
import calrira.runtime.ObjectValue;
import calrira.rule.MatchContext;
import calrira.rule.SymbolicUtils;

/** This class represents a function call, such as sin[45 degrees].  It
 *  resolves the function, calls it and returns the result.
 */
public class FunctionCall implements Expression, FunctionListener {

	public static final String FUNCTION_TYPE = "Function";

	/** The name of the function to call. */
	private String name;

	// Returned as argument 0 by getArg.
	private StringExpression nameExpression;

	/** The list of arguments in the call. */

	private ArrayExpression2 arguments;

	private FunctionDefinition resolvedFunction = null;

	/** Performance:  Node is STATE_CONSTANT if name and all arguments are
	  * constant, STATE_DYNAMIC if not constant.  Otherwise, it is
	  * STATE_UNKNOWN, we don't yet know if it's constant or not and need
	  * to check the arguments. */
	private static final byte STATE_UNKNOWN = 0x0;
	private static final byte STATE_DYNAMIC = 0x1;
	private static final byte STATE_CONSTANT = 0x2;

	/** Disables caching of results when set to true. */
    private static final boolean NO_CACHE = false;

	private byte state;

	private Expression cachedResult;

	/** The constructor takes the name of the function to call and an
	  * ArrayExpression2 expression object for arguments to call.
	  *
	  * This constructor does not do function resolution.
	  */
	public FunctionCall(String name, ArrayExpression2 arguments) {
		this.name = name;

		nameExpression = new StringExpression(name);

		this.arguments = arguments;

		int numchildren = arguments.getArgCount();

		this.state = STATE_UNKNOWN;
		this.resolvedFunction = null;

		try {
			for (int i = 0; i < numchildren; i++) {
				if (!arguments.getArg(i).isConstant())
					state = STATE_DYNAMIC;
			}
		} catch (ExpressionFailure failure) {
			System.out.println("Invalid child in FunctionCallExpression constructor: " + failure);
		}
	}

	/** Return the name of the function that this object refers to/calls. */
	public String getName() {
		return name;
	}

    /** Find the function with the given name, evaluate the arguments in the
      * current environment, and then call the function body and return the
      * result.
      */
    public Expression resolveAndEvaluate(Environment env, boolean strict, ObjectValue dotReceiver)
		throws ExpressionException {

		if (NO_CACHE)
			cachedResult = null;

		if (!NO_CACHE && state == STATE_CONSTANT && cachedResult != null)
			return cachedResult;

		Expression retval = null;

		FunctionDefinition defn = null;

		try {

			if (resolvedFunction != null) {
				// The function that we are trying to call has already been
				// resolved and assigned to us through the FunctionListener
				// interface.
				defn = resolvedFunction;

			} else {
				// The function call has not yet been resolved, so try to 
				// resolve it here.

				try {
					retval = env.getFunctions().callFunction(name, env, arguments,
								dotReceiver, strict, this);
				} catch (NamedFunctionException missing) {
					// No matching function.  See if we can find a variable
					// with the given name holding a function.
					Accumulator accumulator = env.lookup(name, false);

					if (accumulator == null) {
						// No variable or function found with the given name.

						// If the missing function is a different one (for
						// example a nested call), rethrow with this call's
						// name added to the message.
						if (!missing.getFunctionName().equals(name)) {
							throw new NamedFunctionException(missing.getFunctionName(), 
								"When calling function " + name + ":\n  " + missing, missing.getArgs());
						}

						if (!env.isQuiet())
							env.warn("No function match found for " + name
								+ " with " + arguments.getArgCount() + " arguments.");

						return new FunctionCall(name, (ArrayExpression2)arguments.evaluate(env));

					}

					Expression value = accumulator.result();
					if (value instanceof ScopedExpression)
						defn = ((ScopedExpression)value).getScope();

					if (defn == null) {
						// Found something but it was not a scoped expression.
						if (!env.isQuiet()) {
							if (dotReceiver != null)
								env.warn("Object does not have method called " + name
									+ " with " + arguments.getArgCount() 
									+ " arguments.");
							else
								env.warn("No function called " + name
									+ " with " + arguments.getArgCount() 
									+ " arguments.");
						}

						return new FunctionCall(name, (ArrayExpression2)arguments.evaluate(env));
					}
				} catch (FunctionException failure) {
					// Add a description of this call to the message.
					throw new FunctionException("When calling "
						+ env.describe(this) + ",\n "
						+ failure.getMessage(), this);
				}
			}

			if (defn != null) {
				retval = env.getFunctions().invokeFunction(defn, env, arguments, 
									/* immediate = */ true, dotReceiver, strict);
			}
		} catch (ArgumentException argError) {

			// In quiet mode, if the arguments contain symbols, return a
			// copy of this call with the arguments evaluated.
			if (env.isQuiet() && SymbolicUtils.containsSymbol(arguments)) {
				return new FunctionCall(getName(), (ArrayExpression2)arguments.evaluate(env));
			} else
				throw new ArgumentException("Error when calling function " + name 
					+ ":\n " + argError, this);
		} catch (ReturnOutsideFunctionException ret) {
			// A return that reached this call; its target is the result.
			retval = ret.getTarget();

		}

		if (state == STATE_UNKNOWN)
			updateState();

		if(!NO_CACHE)
			cachedResult = retval;

		return retval;
	}


	/** Just pass the work onto resolveAndEvaluate */
	public Expression evaluate(Environment env) throws ExpressionException {
			return resolveAndEvaluate(env, true, null);
	}

	/** The number of arguments plus one for the function name. */
	public int getArgCount() { return arguments.getArgCount() + 1; }


	/** Argument 0 is the function name, the rest are the call's arguments. */
	public Expression getArg(int i) throws ExpressionFailure {
		if (i == 0) return nameExpression;
		else return arguments.getArg(i - 1);
	}

	private void updateState() {
		if (state != STATE_UNKNOWN)
			return;

		if (resolvedFunction != null) {
			if (resolvedFunction.isPure())
				state = STATE_CONSTANT;
			else
				state = STATE_DYNAMIC;
		}
	}

	/** Note that the answer to this query may change over time.  A call
	  * that has not yet been resolved to a function will report that it is
	  * not a constant.  If it is resolved to a pure function and all its
	  * arguments are constant, it will report that it has become a constant.
	  * Once it reports itself not to be constant because of a non-constant
	  * argument or an impure function, it always will.
	  */
	public boolean isConstant() {
		if (state == STATE_UNKNOWN)
			updateState();

		if (state == STATE_CONSTANT)
			return true;
		else
			return false;
	}

	/** If we contain a different name or if our arguments are not
	 *  equivalent to the given expression's arguments, return false. */
	public boolean isEquivalent(Expression other, MatchContext context,
			                    Environment env, boolean preserveMatchList) {
		if (this == other)
			return true;

		if (other instanceof FunctionCall) {
			FunctionCall fe = (FunctionCall)other;

			if (!name.equals(fe.name))
				return false;

			int argcount = arguments.getArgCount();
			if (fe.arguments.getArgCount() != argcount)
				return false;

			int oldMatchCount = 0;
			if (preserveMatchList)
				oldMatchCount = context.getMark();

			try {
				for (int i = argcount - 1; i >= 0; i--) {
					if (!arguments.getArg(i).isEquivalent(
							fe.arguments.getArg(i), context, env, false))
						return false;
				}

				// Everything was equivalent
				return true;
			} catch (ExpressionFailure failure) {
				return false;
			} finally {
				if (preserveMatchList)
					context.resetToMark(oldMatchCount);
			}
		}

		return false;
	}

	public void onResolved(FunctionDefinition defn) {
		resolvedFunction = defn;
	}

	public String getTypeName() {
		return FUNCTION_TYPE;
	}
}
