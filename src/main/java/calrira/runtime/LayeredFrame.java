package calrira.runtime;

import calrira.expr.Accumulator;
import calrira.expr.AssignmentException;
import calrira.expr.Expression;
import calrira.expr.ExpressionSyntaxException;
import calrira.expr.VariableBindings;

import java.util.Vector;

/**
 * A frame that combines a parent frame containing static fields and an
 * object frame containing per-object fields.
 *
 * Lookups go to the parent frame first, then to the object frame.
 * Assignments go to the object frame first, then to the parent frame.
 * New fields cannot be declared.
 */
public class LayeredFrame implements VariableBindings, SettableFrame {
    /**
     * The frame that holds our dynamic per-object variables.
     */
    private FixedSizeContextFrame objectFrame;

    /**
     * A parent frame that holds our statically-defined variables.
     */
    private VariableBindings parentFrame;

    /**
     * Construct a frame that searches the parent frame first, then the
     * object frame.
     *
     * @param parentFrame The frame holding static variables.
     * @param objectFrame The frame holding per-object variables.
     */
    public LayeredFrame(VariableBindings parentFrame,
        FixedSizeContextFrame objectFrame)
    {
        // Either frame may be null; each lookup checks before using it.
        this.parentFrame = parentFrame;
        this.objectFrame = objectFrame;
    }

    /**
     * Copies the prototype, sharing its parent frame and copying its
     * object frame.
     */
    public LayeredFrame(LayeredFrame prototype, int levelReference)
    {
        // The parent is shared, so static variables are common to all copies, while the object
        // frame is copied per object.
        parentFrame = prototype.parentFrame;
        objectFrame = prototype.objectFrame.copyAtLevel(levelReference);
    }

    /**
     * Get the variable with the specified name, looking in the parent
     * frame first and then in the object frame.
     *
     * @param s  The name of the variable.
     * @param create  If true, create this variable as a side effect if
     *                it doesn't already exist.
     * @return  An Accumulator for the variable if it is found, or null.
     */
    public Accumulator defineBoolean(String s, boolean create)
            throws AssignmentException {
        AssignmentException origException = null;

        try {
            if (parentFrame != null) {
                Accumulator parentAccum;
                // Reads try the static frame first, so if a static and an instance field share a
                // name, the static one is read.
                parentAccum = parentFrame.defineBoolean(s, create);

                if (parentAccum != null)
                    return parentAccum;
            }
        } catch (AssignmentException ex) {
            // A failure in the parent frame does not stop the lookup; the object frame is tried
            // next.
            if (origException == null)
                origException = ex;
        }

        if (objectFrame != null) {
            // When the parent has no such name, creation with create set is attempted in the
            // object frame.
            return objectFrame.defineBoolean(s, create);
        }

        return null;
    }

    /**
     * Assign a variable with the specified name, trying the object frame
     * first and then the parent frame.
     *
     * @param s The name of the variable.
     * @param e The value to assign to the variable.
     * @return A reference to the variable.
     */
    public Accumulator defineValue(String s, Expression e)
        throws AssignmentException {
        AssignmentException origException = null;

        try {
            if (objectFrame != null) {
                Accumulator objectAccum;
                // Writes try the instance fields first, so a same-named instance field is written
                // while reads still see the static one.
                objectAccum = objectFrame.defineValue(s, e);

                if (objectAccum != null)
                    return objectAccum;
            }
        } catch (AssignmentException ex) {
            if (origException == null)
                origException = ex;
        }

        if (parentFrame != null) {
            // The parent is reached only when the object frame returned null or threw.
            return parentFrame.defineValue(s, e);
        }

        return null;
    }

    /**
     * New fields cannot be added to an object; this always throws.
     *
     * @param name The name of the variable.
     * @param constraints The constraints that would apply to the variable.
     * @param initialValue The value that would be assigned.
     */
    public Accumulator defineConstrained(String name, Vector constraints,
                                         Expression initialValue)
            throws ExpressionSyntaxException, AssignmentException {
        // This always throws, with the would-be initial value attached as the exception's
        // expression.
        throw new AssignmentException("Cannot add new fields to class.",
                                      initialValue);
    }

    /**
     * This frame is not constant.
     */
    public boolean isConstant()
    {
      return false;
    }

    /**
     * Returns true for this frame.
     */
    public boolean isExternal()
    {
        return true;
    }

    public void setThis(Expression theThis)
    {
        // "this" is kept only in the object frame, since the parent is shared across objects.
        objectFrame.setThis(theThis);
    }

    /**
     * Creates a copy of this frame.
     */
    public LayeredFrame copyFor(int levelReference)
    {
        return new LayeredFrame(this, levelReference);
    }

    /**
     * Implement SettableFrame.deepCopy
     */
    public SettableFrame deepCopy(int levelReference)
    {
        return copyFor(levelReference);
    }
}
