package calrira.expr;

/** Creates function expressions by name. */
public interface FunctionFactory {
   /** Given a name and arguments, returns an expression corresponding to a function. */
   public Expression createFunction(String name, ArrayExpression2 args, Environment env)
            throws ExpressionException, ExpressionFailure;

}
