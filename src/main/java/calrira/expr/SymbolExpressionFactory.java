package calrira.expr;

/**
 * An expression factory that creates a string expression from a name.
 */
public class SymbolExpressionFactory implements ExpressionFactory {


    /**
     * A singleton instance of this factory
     */
    public static final SymbolExpressionFactory INSTANCE = new SymbolExpressionFactory();
 

    /**
    * This returns a string expression for the specified name.
    * @param name the name to wrap.
    * @param  env  The environment in which this expression factory is
    *  evaluated.
    * @return a string expression
    */
    public Expression createExpression(String name, Environment env) {
       // The result is a StringExpression holding the name unchanged, not a SymbolExpression.
       return new StringExpression(name);
    }


    /**
     * This returns an expression based on the specified arg object.
     * @param arg the name, which must be a String.
     * @param env the environment
     * @return a string expression
     */
    public Expression makeExpression(Object arg, Environment env) {
        // A non-String argument fails this cast with ClassCastException.
        return createExpression((String) arg, env);
    }


}
