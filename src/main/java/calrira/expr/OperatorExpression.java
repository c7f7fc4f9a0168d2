package calrira.expr;

/**
 * An expression built from an operator and its operands, which are added
 * as children one by one, left operand first.
 */
public interface OperatorExpression extends Expression {

    /**
     * Appends an operand.
     */
    public void addChild(Expression operand);
}
