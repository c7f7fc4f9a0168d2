package calrira.expr;

/**
 *  <p>This allows access to the children of an expression.</p>
 */
public interface ExpressionChildAccessor {

    /**
     * Get a particular child node.
     *
     * @param i the node to get
     * @return the ith child node
     */
    public Expression getChild(int i);

}
