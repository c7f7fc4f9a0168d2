/*
 * Implements the next statement by throwing a prebuilt NextOutsideLoopException whenever it is
 * evaluated, so control leaves the loop body until something catches it. The exception is created
 * in the constructor, and equivalence is by identity only.
 */
package calrira.expr;

/**
 * An expression which represents a Java <code>continue</code>.
 */
public class SimpleStatement extends TerminalExpression {
    /** The keyword used to identify this expression type in Calrira */
    public static final String KEYWORD_NEXT = "next";

    // The next exception which gets thrown by this
    private NextOutsideLoopException nextException;
    
    public SimpleStatement() {
        super();
        // Built once per node and thrown on every evaluation. ForLoop and WhileLoop catch it and
        // continue with the next pass, so it must hold nothing specific to one evaluation.
        nextException = new NextOutsideLoopException(this);
    }

    /**
     * Evaluation never returns normally; if no enclosing code catches the exception, it propagates
     * out to the caller.
     */
    public Expression evaluate(Environment env) throws NextOutsideLoopException {
        // The exception is constructed once with this expression and reused
        // for every evaluation.
        throw nextException;
    }

    /** Return false, since SimpleStatement has side effects and is modal. */
    public boolean isConstant() {
         return false;
    }

    /**
     * Two SimpleStatement objects are equivalent if they are the same object.
     */
    public boolean isEquivalent(Expression e, calrira.rule.MatchContext matchContext,
                                Environment env, boolean allowDifferentUnitNotation) {
        // Two separate next statements are never equivalent, even though they behave alike.
        return (this == e);
    }


    public String getTypeName() {
        return KEYWORD_NEXT;
    }
}
