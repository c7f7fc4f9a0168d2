/*
 * Gives built-in functions a common shape: a fixed arity, a purity flag, optional default
 * parameter values, and an apply method. apply calls the subclass's evaluateBody and turns numeric
 * failures into expression errors. As a terminal expression, a function object evaluates to
 * itself, is constant and matches only itself. Parameters have no names, so arguments arrive only
 * as positions in the argument array.
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.TerminalExpression;
import calrira.expr.ExpressionException2;
import calrira.interval.NumericException;
import calrira.rule.MatchContext;

import java.lang.reflect.Method;

/**
 * The base class of the built-in functions.  Subclasses give the number of
 * arguments and implement evaluateBody.  A function is also an expression
 * whose value is the function itself, so it can be passed where an
 * Expression is wanted.
 */
public abstract class AbstractFunction extends TerminalExpression
	implements FunctionDefinition {

	public static final String TYPE_NAME = "FunctionDefinition";

	private int arity;
	private boolean pure;

	/** Default values of the parameters, by index; null where there is none. */
	private Expression[] defaults;

	/**
	 * @param arity the number of arguments
	 * @param pure true if the result depends only on the arguments
	 */
	public AbstractFunction(int arity, boolean pure) {
		this.arity = arity;
		this.pure = pure;
		this.defaults = null;
	}

	/**
	 * A function taking as many arguments as the Java method has parameters.
	 */
	public AbstractFunction(Method method, boolean pure) {
		// The arity is the Java parameter count, so a method with two parameters gives an arity of
		// 2.
		this(method.getParameterTypes().length, pure);
	}

	/**
	 * Does the work of the function.
	 *
	 * @param args an ArrayExpression holding the arguments
	 */
	public abstract Expression evaluateBody(Environment env, Expression args)
		throws ExpressionException, NumericException;

	/**
	 * Calls evaluateBody.  A NumericException is reported as an
	 * ExpressionException against the arguments.
	 */
	public Expression apply(Environment env, Expression parms)
		throws ExpressionException {
		try {
			return evaluateBody(env, parms);
		} catch (NumericException ne) {
			// The error is attached to the argument expression instead of the function, and keeps
			// only the exception's message.
			throw new ExpressionException2(ne.getMessage(), parms);
		}
	}

	/**
	 * Sets the default value of parameter i, used when a call passes fewer
	 * arguments.
	 */
	public void setParameterValue(int i, Expression value) {
		// The array is created on first use with one slot per argument; an index at or above the
		// arity throws ArrayIndexOutOfBoundsException.
		if (defaults == null)
			defaults = new Expression[arity];
		defaults[i] = value;
	}

	public int getArity() {
		return arity;
	}

	/** Built-in parameters have no name; only their default value is known. */
	public ParameterInfo getParameter(int i) {
		Expression def = null;
		// Before any default is set, or for an index past the array, the default is null; the
		// other three ParameterInfo fields are always null.
		if (defaults != null && i < defaults.length)
			def = defaults[i];
		return new ParameterInfo(null, null, def, null);
	}

	public String getPrefix() {
		return null;
	}

	public boolean isPure() {
		return pure;
	}

	/** The arguments are evaluated before the function is called. */
	public boolean isCacheable() {
		return true;
	}

	/** The arguments are passed in the array only, not bound to names. */
	public boolean hasNamedParams() {
		return false;
	}

	//------------------------------------------------------------------------
	// As an expression, a function is a value that evaluates to itself.

	public Expression evaluate(Environment env) {
		return this;
	}

	public boolean isConstant() {
		return true;
	}

	public boolean isEquivalent(Expression e, MatchContext mc, Environment env,
								boolean checkPriority) {
		// Matching is by identity only, so two function objects with the same behaviour are not
		// equivalent.
		return this == e;
	}

	public String getTypeName() {
		return TYPE_NAME;
	}
}
