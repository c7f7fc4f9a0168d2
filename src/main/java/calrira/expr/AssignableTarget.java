package calrira.expr;

/**
 * This is a target to which an expression can be assigned.
 */
public interface AssignableTarget {

    /**
     *  Get the name of the assignment target
     */
    public String getName();

    /**
     *  Returns true if the object is able to be assigned
     *  to the given value, but does not actually do the
     *  assigning.
     */
    public boolean canAssign(Expression e);

    /**
     * Sets the value to this expression.  If the assignment
     * fails, an exception is thrown.
     */
    public void assign(Expression e)
        throws ConstraintViolation;
}
