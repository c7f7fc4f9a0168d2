/*
 * Matches a function call against a named pattern whose arguments are patterns too. A successful
 * match binds the pattern's name to the call in the match context. As an expression it reports a
 * head string at index 0 followed by the argument patterns. Matching a call checks any existing
 * binding of the name and the argument count, then compares the arguments one by one. When the
 * caller asks for bindings to be kept, the match context is marked first so that a failed match is
 * rolled back.
 */
package calrira.rule;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.ExpressionFormatter;
import calrira.expr.StringExpression;
import calrira.function.FunctionCall;

public class FunctionPattern implements Expression, Pattern, ExpressionFormatter {

	/**
	 * Null for a null or empty input. An unnamed pattern matches neither calls nor other patterns.
	 */
	private String name;
	public static final String typeName = "FunctionPattern";
	private StringExpression head;
	private ArrayExpression2 argPatterns;

	private final static boolean verbose = false;

	public FunctionPattern(String name, ArrayExpression2 argPatterns) {
		if (name != null && name.length() > 0)
			this.name = name;
		else
			this.name = null;
		this.argPatterns = argPatterns;
		// The head is built from the raw constructor argument, so it exists even when name was
		// normalised to null.
		head = new StringExpression(name);
	}

	public String getName() {
		 return name;
	}

	public int getPriority() {
		return 30;
	}

	public Expression evaluate(Environment env) {
		env.print("Unexpected eval of FunctionPattern.");
		return this;
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isEquivalent(
		Expression b,
		MatchContext context,
		Environment env,
        boolean modcontext) {

		if (this == b)
			return true;

		// Two patterns match when their names are equal and their argument-pattern lists are
		// equivalent. An unnamed pattern equals only itself.
		if (b instanceof FunctionPattern && name != null) {
			FunctionPattern bp = (FunctionPattern) b;

			if (name.equals(bp.getName())) {
				if (!argPatterns.isEquivalent(bp.argPatterns, context, env, modcontext)) {
					return false;
				}

				return true;
			} else {
				return false;
			}
		} else if (b instanceof FunctionCall) {
			try {
				if (name == null)
					return false;

				// See if binding in context is equivalent

				Expression bind = context.getVariable(name);
				// An existing binding is compared with modcontext false, so that check never adds
				// bindings of its own.
				if (bind != null && !bind.isEquivalent(b, context, env, false))
					return false;

				// This count is the head plus the argument patterns, so b must report the same
				// total. The loop below starts at 1 and skips the head.
				int numTerms = getArgCount();

				if (numTerms != b.getArgCount()) {
					return false;
				}

				boolean match = true;
				
				int ctxMark = 0;

        		// Mark the bindings so they can be rolled back
                if (modcontext) ctxMark = context.getMark();
                
                try {
					// If there is no conflict (binding is unbound), record the binding
					if (bind == null) {
						context.setVariable(name, b);
					}
	
					// Compare the argument lists, skipping the head
					for (int i = 1; i < numTerms; i++) {
						if (!getArg(i).isEquivalent(b.getArg(i), context, env, modcontext)) {
							match = false;
							break;
						}
					}
	
					// On a match, popMark moves the new mark up to the current count. The rollback
					// in the finally block then removes nothing and the bindings survive. On a
					// mismatch the mark is left alone and the rollback drops every binding made
					// since getMark.
					if (match)
						context.popMark();
						
				} finally {
	                if (modcontext)
	                    context.resetToMark(ctxMark);
				}
				
				return match;

			} catch (ExpressionFailure e) {
				System.out.println(
					"FunctionPattern: unexpected InvalidChildException\n  "
						+ e);
				return false;
			}
		}
		return false;
	}

	public String getTypeName() {
		return typeName;
	}

	// Non-terminal expression methods

	public int getArgCount() {
		// The extra 1 is for the head at index 0, which is why getArg shifts other indices down by
		// one.
		return argPatterns.getArgCount() + 1;
	}

	public Expression getArg(int i) throws ExpressionFailure {
		if (i == 0)
			return head;
		else
			return argPatterns.getArg(i-1);
	}

	/**
	 * The verbose parameter is ignored. The output is only the PATTERN: prefix and, when there is
	 * one, the name after an underscore.
	 */
	public String format(Environment env, boolean verbose) {
		if (name == null) {
			return "PATTERN:";
		} else {
			return "PATTERN:_" + name;
		}
	}
}
