/*
 * Represents a user-defined function as a value. A FunctionSignature2 supplies the arity and the
 * parameter information, and a body expression supplies the result. The caller binds the arguments
 * to the parameter names in the environment before calling apply, which just evaluates the body
 * there. Like other function values, it evaluates to itself and matches only itself.
 */
package calrira.function;

import calrira.expr.ArrayExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.TerminalExpression;
import calrira.expr.ScopedExpression;
import calrira.rule.MatchContext;

/**
 * A function defined by the user, such as <code>f[x] := x^2</code> or the
 * anonymous <code>{|x| x^2}</code>.  It pairs a signature with a body.  Its
 * arguments are bound to the parameter names in a new frame before the body
 * is evaluated.  As an expression it is a value that evaluates to itself, so
 * it can be stored in a variable and called through it.
 */
public class ExpressionFunction extends TerminalExpression
	implements FunctionDefinition, ScopedExpression {

	public static final String TYPE_NAME = "UserFunction";

	private FunctionSignature2 signature;
	private Expression body;

	/** A named function. */
	public ExpressionFunction(FunctionSignature2 signature, Expression body) {
		this.signature = signature;
		this.body = body;
	}

	/** An anonymous function with the given parameter list. */
	public ExpressionFunction(ArrayExpression params, Expression body) {
		// The signature is built with null as its first argument and the given parameter list.
		this(new FunctionSignature2(null, params), body);
	}

	public int getArity() {
		return signature.getArity();
	}

	public ParameterInfo getParameter(int i) {
		return signature.getParameter(i);
	}

	public String getPrefix() {
		return null;
	}

	/** The body may have side effects or read variables, so it is never pure. */
	public boolean isPure() {
		return false;
	}

	public boolean isCacheable() {
		return true;
	}

	public boolean hasNamedParams() {
		// Returning true tells callers to bind each argument to its parameter name before calling
		// apply.
		return true;
	}

	/**
	 * Evaluates the body.  The caller has already bound the arguments to the
	 * parameter names.
	 */
	public Expression apply(Environment env, Expression parms)
		throws ExpressionException {
		// parms is not read, so the body reaches its arguments only through names bound in env.
		return body.evaluate(env);
	}

	/** The function called through a variable holding this value is this one. */
	public FunctionDefinition getScope() {
		return this;
	}

	//------------------------------------------------------------------------

	public Expression evaluate(Environment env) {
		return this;
	}

	public boolean isConstant() {
		return true;
	}

	public boolean isEquivalent(Expression e, MatchContext mc, Environment env,
								boolean checkPriority) {
		return this == e;
	}

	public String getTypeName() {
		return TYPE_NAME;
	}

	public String toString() {
		// Only the signature is shown, not the body.
		return signature.toString();
	}
}
