package calrira.runtime;

import calrira.expr.Accumulator;
import calrira.expr.AssignmentException;
import calrira.expr.Expression;
import calrira.expr.ReadOnlyExpression;
import calrira.expr.VariableBindings;

import java.util.Vector;

/**
 * A frame for objects that have no instance variables.  The only variable
 * it provides is "this", which refers to the object itself.
 */
public class EmptyObjectContextFrame implements VariableBindings, SettableFrame
{   /**
     * A read-only reference to the object this frame belongs to, returned
     * for the variable "this".
     */
    private Accumulator thisRef;

    /**
     * Create an empty object frame whose "this" refers to the given
     * expression, or which has no "this" if the expression is null.
     */
    public EmptyObjectContextFrame(Expression exp)
    {   if (exp != null)
             thisRef = new ReadOnlyExpression(exp);
        else thisRef = null;
    }

    /**
     * Get the variable with the specified name.  Only "this" is available;
     * creating any other variable fails.
     *
     * @param name  The name of the variable.
     * @param create  True if the variable should be created if it is missing.
     * @return  The reference for "this", or null if the name is another one
     *          and create is false.
     */
    public Accumulator defineBoolean(String name, boolean create)
        throws AssignmentException
    {   if (name.equals("this"))
            return thisRef;
        else if (create)
            throw new AssignmentException(
                 "EmptyObjectContextFrame: cannot careate variable.",
                             thisRef.result());
        else return null;
    }

    /**
     * Assigning variables is not allowed in this frame; this always throws.
     *
     * @param name The name of the variable.
     * @param initialValue The value that would be assigned.
     */
    public Accumulator defineValue(String name, Expression initialValue)
        throws AssignmentException
    {   throw new AssignmentException("Cannot assign to " + name +
                                      " in this object.",
                                      thisRef.result());
    }

    /**
     * Declaring variables is not allowed in this frame; this always throws.
     *
     * @param name The name of the variable.
     * @param constraints The constraints that would apply to the variable.
     * @param initialValue The value that would be assigned.
     */
    public Accumulator defineConstrained(String name, Vector constraints, Expression initialValue)
        throws AssignmentException
    {
        // The variable name appears in the message, and the current "this" value is attached to
        // the exception.
        throw new AssignmentException("Cannot declare variable " + name +
                                      " in this object.",
                                      thisRef.result());
    }

    /**
     * This frame is not constant.
     */
    public boolean isConstant()
    {
      // Not constant even though it holds no fields, because setThis can still replace the "this"
      // reference.
      return false;
    }

    /**
     * Returns false for this frame.
     */
    public boolean isExternal()
    {
        return false;
    }

    /**
     * Makes "this" refer to the specified object.
     */
    public void setThis(Expression theThis)
    {   if (thisRef != null)
            System.out.println("EmptyObjectContextFrame.setThis: overwriting existing 'this' pointer.");

        // The object is wrapped in a read-only holder, so "this" can be read but never assigned
        // through this frame. Any earlier reference is replaced after the message is printed.
        thisRef = new ReadOnlyExpression(theThis);
    }

    /**
     * Returns a new empty frame without a "this" reference.
     */
    public EmptyObjectContextFrame copyFrame(int levelReference)
    {
        // The copy starts with no "this". The caller points it at the new object, as the
        // ClassObject copy constructor does with setThis, so no overwrite message is printed.
        return new EmptyObjectContextFrame(null);
    }

    /**
     * Implement SettableFrame.deepCopy
     */
    public SettableFrame deepCopy(int levelReference)
    {   return copyFrame(levelReference);
    }
}
