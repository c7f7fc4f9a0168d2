package calrira.expr;

/**
 *  This is an interface for an object that can return an enumerator.
 */
public interface EnumerableExpression extends Expression {

    /**
     * The range enumerators return themselves from enumerate(), so repeated calls on them share
     * one position.
     */
    public static final String ENUMERATION_KEYWORD = "Enumeration";

    /** 
     * Return an Enumerator that can be used to iterate across
     * all values in this expression.
     *
     * @see calrira.expr.Enumerator
     */
    public Enumerator enumerate(Environment env) throws ExpressionException;

}
