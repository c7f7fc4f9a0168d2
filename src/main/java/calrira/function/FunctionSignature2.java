/*
 * Holds a function's name and parameter list, and derives a ParameterInfo for each parameter once,
 * at construction. Callers can then read names, constraints and defaults by index without
 * inspecting the expressions again. getArity and getParameter read that derived array, while
 * getArguments still returns the list as written.
 */
package calrira.function;

import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.AssignmentExpression;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.SymbolExpression;
import calrira.expr.UndefinedExpression;
import calrira.expr.VariableDeclaration;

/**
 * The signature of a user-defined function: its name and its parameter
 * list, as in <code>f[x, y is length, z=1]</code>.  Each parameter may be a
 * plain name, a declaration with constraints and an optional initial value,
 * or an assignment of a default value to a name.
 */
public class FunctionSignature2 {
	private String name;
	private ArrayExpression params;
	private ParameterInfo[] infos;

	/**
	 * @param name the function name; null for an anonymous function
	 * @param params the parameter list
	 */
	public FunctionSignature2(String name, ArrayExpression params) {
		this.name = name;
		this.params = params;

		int count = params.getArgCount();
		infos = new ParameterInfo[count];
		// There is one entry per parameter, in order, so getParameter(i) describes the i-th
		// written parameter.
		for (int i = 0; i < count; i++) {
			try {
				infos[i] = describeParameter(params.getArg(i));
			} catch (ExpressionFailure failure) {
				// A parameter whose parts cannot be read becomes unnamed rather than failing the
				// whole signature.
				infos[i] = new ParameterInfo(null, null, null, null);
			}
		}
	}

	/** Works out the name, constraints and default value of one parameter. */
	private static ParameterInfo describeParameter(Expression p)
		throws ExpressionFailure {
		if (p instanceof SymbolExpression)
			return new ParameterInfo(((SymbolExpression)p).getName(), null, null, null);

		if (p instanceof VariableDeclaration) {
			VariableDeclaration vd = (VariableDeclaration)p;
			// A declaration without an initial value holds the undefined placeholder.
			Expression def = vd.getArg(0);
			if (def == UndefinedExpression.INSTANCE)
				def = null;
			// The unit name is never set from a signature here.
			return new ParameterInfo(vd.getVariableName(), vd.getConstraints(), def, null);
		}

		if (p instanceof AssignmentExpression) {
			// Example: for z=1 the name is z and the default is the expression 1, stored as
			// written and not evaluated here.
			Expression target = p.getArg(0);
			if (target instanceof SymbolExpression)
				return new ParameterInfo(((SymbolExpression)target).getName(), null,
										 p.getArg(1), null);
		}

		// Anything else is an unnamed parameter.
		return new ParameterInfo(null, null, null, null);
	}

	public String getName() {
		return name;
	}

	/** Returns the parameter list as written. */
	public ArrayExpression2 getArguments() {
		return params;
	}

	/** Returns the number of parameters. */
	public int getArity() {
		return infos.length;
	}

	/** Returns the description of parameter i. */
	public ParameterInfo getParameter(int i) {
		return infos[i];
	}

	/** Gives "name[x, y]"; unnamed parameters are numbered from 1. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (name != null)
			sb.append(name);
		sb.append("[");
		for (int i = 0; i < infos.length; i++) {
			if (i > 0)
				sb.append(", ");
			String pn = infos[i].getName();
			// Example: a signature f with a parameter x and one unnamed parameter prints as f[x,
			// arg2]; without a function name it prints [x, arg2].
			if (pn == null)
				sb.append("arg" + (i+1));
			else
				sb.append(pn);
		}
		sb.append("]");
		return new String(sb);
	}
}
