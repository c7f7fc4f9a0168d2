package calrira.expr;

import calrira.errors.CalriraException;

/**
 * The base class for exceptions related to errors in parsing or evaluating
 * Calrira expressions.
 */
public abstract class ExpressionException extends CalriraException {
    /**
     * The expression the error concerns, kept from the constructor so it can be reported.
     */
    private Expression expression;
    
    /** Constructs a new ExpressionException with the specified
     *  detail message and offending passed expression.
     */
    public ExpressionException(String s, Expression expression) {
        super(s);
        this.expression = expression;
    }        
    
    public Expression getExpression() { return expression; }
}
