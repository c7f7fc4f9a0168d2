/*
 * Evaluates a call whose callee is computed rather than named. Child 0 is evaluated, and its value
 * must be a ScopedExpression carrying a FunctionDefinition. Child 1 is then handed to the function
 * manager's invokeFunction. Equivalence is structural, unlike the identity-only matching of the
 * loop, break and new nodes.
 */
package calrira.expr;

import calrira.function.FunctionDefinition;
import calrira.rule.MatchContext;

/**
 * A call of a function that is given by an expression rather than by name.
 * Child 0 is the expression that yields the function, child 1 the
 * argument list.
 */
public class ExpressionCall extends NonTerminalExpression {

    public static final String TYPE_NAME = "ExpressionCall";

    public ExpressionCall(Expression function, ArrayExpression args) {
        super(2);
        addChild(function);
        addChild(args);
    }

    /**
     * Evaluates the function expression and calls the function it yields
     * with the arguments.
     */
    public Expression evaluate(Environment env) throws ExpressionException {
        // The callee is evaluated again on every call, so an expression bound to a function may
        // yield a different function each time.
        Expression function = getArg(0).evaluate(env);

        FunctionDefinition defn = null;
        if (function instanceof ScopedExpression)
            defn = ((ScopedExpression) function).getScope();

        // This one check covers both a value that is not a ScopedExpression and one whose scope is
        // null.
        if (defn == null)
            throw new ArgumentException("Cannot call " + env.format(function) +
                                        ": not a function.", this);

        // The argument list is passed as the child node, not as an evaluated value; what happens
        // to it is up to invokeFunction.
        return env.getFunctionManager().invokeFunction(defn, env, getArg(1),
                                                       true, null, false);
    }

    public boolean isConstant() {
        return false;
    }

    public boolean isEquivalent(Expression other, MatchContext c,
                                Environment env, boolean strict) {
        if (this == other)
            return true;
        // Only another ExpressionCall can match, and then the result rests on childrenEqual with
        // the same context and flag.
        if (other instanceof ExpressionCall)
            return childrenEqual(other, c, env, strict);
        return false;
    }

    public String getTypeName() {
        return TYPE_NAME;
    }
}
