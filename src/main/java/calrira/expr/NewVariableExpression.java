/*
 * Builds an object of a named class when evaluated. The optional argument-list child is evaluated
 * and passed with the class name to the environment's function factory. A null result from the
 * factory is turned into a DefinitionException. The name is kept both as a field, which evaluate
 * uses, and as a StringExpression child.
 */
package calrira.expr;

import calrira.rule.MatchContext;
import calrira.runtime.DefinitionException;

/**
 * Child 0 holds the class name as a string. Child 1, when present, holds the argument list.
 */
public class NewVariableExpression extends NonTerminalExpression {
	public static final String NEW_NAME = "new";

	/**
	 * evaluate reads this field, not child 0, so the two must hold the same name.
	 */
	private String className;

	public NewVariableExpression(String className) {
		super(1);           // one child (the string naming the new class)
		this.className = className;

		addChild(new StringExpression(className));
	}

	public NewVariableExpression(String className, ArrayExpression2 args) {
		super(2);           // two children:  the class name and the argument list
		this.className = className;

		addChild(new StringExpression(className));
		addChild(args);
	}

	public boolean isConstant() {
		return false;
	}

	public Expression evaluate(Environment env) throws ExpressionException {
		// Create the object through the function factory
        Expression argList = null;
        // Without an argument list, null is passed to the factory.
        if (getArgCount() >= 2)
            argList = getArg(1).evaluate(env);
		// The argument list is evaluated once, before this call, and the same value is reused in
		// any error message.
		Expression obj = env.getFunctionFactory().createObject(
                className, argList, env);
		// A null from the factory means no constructor matched. The message then shows the
		// arguments given, or "[]" when there were none.
		if (obj != null) {
			return obj;
		} else {
			StringBuffer errorMsg =
				new StringBuffer("Could not construct object: " + className);
            // For class Point with no arguments, the message reads "Could not construct object:
            // Point[]", with no space, followed by the no-matching-constructor line.
            if (argList != null)
                errorMsg.append(env.formatExpression(argList));
            else
                errorMsg.append("[]");
			errorMsg.append("\n  No matching constructor.");
			throw new DefinitionException(new String(errorMsg), this);
		}
	}

	public boolean isEquivalent(Expression other, MatchContext c,
	    Environment env, boolean strict) {
		// Equivalence is identity only, so two new expressions for the same class never match.
		return this == other;
	}

	public String getTypeName() {
		return NEW_NAME;
	}
}
