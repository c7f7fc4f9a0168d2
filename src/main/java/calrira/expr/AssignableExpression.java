package calrira.expr;

/** An expression that can be given a value. */
public interface AssignableExpression extends Expression {
   /** Assigns a value to this expression. */
   public void assign(Expression value, Environment env) throws ExpressionException;
}
