package calrira.expr;

/**
 * An expression to which children can be appended, such as an array.
 */
public interface AppendableExpression extends Expression {
   /** Appends e as the last child. */
   public void addChild(Expression e);
}
