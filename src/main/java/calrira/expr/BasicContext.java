package calrira.expr;

import java.util.Stack;
import java.util.Vector;

/** 
 *  <p>The current values of variables during a computation.</p>
 *
 * <p>The context is just a stack of frames and something to control
 * visibility between the frames.</p>
 */
public class BasicContext implements Scope {

    /**
     *  The list of frames.
     */
    private Stack frames = new Stack();

    /**
     *  The index of the lowest frame that is currently visible.  Frames
     *  below it are hidden from lookups.
     */
    private int lowestFrameIndex;

    /**
     *  The index of the current topmost frame.
     */
    private int currentFrameIndex;

    /**
     *  For each frame index, the lowest visible frame index to restore
     *  when that frame is popped.
     */
    private int[] frameBases;

    /**
     *  Creates a new, empty context.
     */
    public BasicContext() {
        // Slot 0 holds a null placeholder so frame indices equal stack positions. createInLowest
        // replaces null slots with a ContextFrame when needed.
        frames.push(null);  // allocate index 0
        // Starts with 16 entries and is doubled when pushes go past the end.
        frameBases = new int[16];
        frameBases[0] = 0;

        lowestFrameIndex  = 0;
        currentFrameIndex = 0;
    }


    /**
     *  Return the accumulator for the variable in the context frames.
     *  This return the accumulator associated with the expression which is
     *  closest to the topmost frame.  If nothing is found, then
     *  it returns null.
     *
     *  @param name the name of the expression to lookup
     *  @return     the cell for the value, or null
     *  @exception  AssignmentException if one of the ContextFrames containing a
     *              variable binding would not permit that binding to be
     *              resolved.
     */
    public Accumulator lookup(final String name, final boolean assignable) throws AssignmentException {
        Accumulator e;
        VariableBindings l;

        // Searches from the top frame down to lowestFrameIndex. Inner bindings shadow outer ones,
        // frames below the lowest are invisible, and null slots are skipped.
        for (int i = currentFrameIndex; i >= lowestFrameIndex; i--) {
            l = (VariableBindings) frames.elementAt(i);

            if (l != null) {
                e = l.defineBoolean(name, assignable);

                if (e != null)
                    return e;
            }
        }

        // If we're making a variable that may be assigned to, and we
        // didn't find it, create it.
        if (assignable) {
            // The created cell is not returned; this call still returns null.
            createInLowest(name, null, null);
        } 

        // otherwise, it just has no binding.
        return null;
    }


    /**
     *  Assign to a variable in a scope,  provided that that variable may
     *  be assigned.  
     * @param name the name of the variable to assign to
     * @param value the value to assign to it.  The value may be null
     *   indicating that the variables should be _declared_ but not
     *   assigned to a value, such as in the many-variable form
     *      e.g. a,b,c = 1,2,3
     * @returns the accumulator for the variable.  If the variable is
     *   not found in any visible frame, it is created in the first
     *   visible frame that permits it.
     */
    public Accumulator assign(final String name, final Expression value) 
                                            throws AssignmentException {

        VariableBindings l = null;

        for (int i = currentFrameIndex; i >= lowestFrameIndex; i--) {
            l = (VariableBindings) frames.elementAt(i);
            if (l==null) continue;
            // The innermost visible binding decides. If its frame is not external, assignment
            // fails instead of trying an outer frame.
            if (l.defineBoolean(name, false) != null) {

                // we found a binding;  try to set it

                if (l.isExternal()) {
                    try {
                        return l.defineValue(name, value);
                    } catch (AssignmentException e) {
                        throw new AssignmentException("BasicContext:  Cannot set symbol "    + 
                              name + ", ContextFrame threw exception:\n  " + e, value);
                    }
                } else {
                    throw new AssignmentException("BasicContext:  Cannot modify symbol " + name +
                                ", ContextFrame definining it is unmodifiable.", value);
                }
            }
        }

        // If we make it down to here, then that means that we just didn't
        // find the variable anywhere.  Create it in the first visible
        // frame that permits it.
        return createInLowest(name, null, value);
    }


    /**
     *  Declare (create) a variable, and assign a value to it.
     *  If the variable already exists, an ExpressionSyntaxException
     *  is thrown.
     *
     *  @param name    the name of the variable
     *  @param v       the constraints on the variable, or null.
     *  @param value   the value of the variable
     */
    public Accumulator declare(final String name, final Vector v, final Expression value)
        throws ExpressionSyntaxException, AssignmentException {

        try {
            // Looks in every visible frame, not just the top one, so declare cannot shadow a
            // visible outer name. Passing false means nothing is created.
            if (lookup(name, false) != null) {
                throw new ExpressionSyntaxException("Variable \"" + name +
                                      "\" is already defined.", value);
            }
        } catch (AssignmentException e) {
            // The error is printed and declaration continues.
            System.out.println("BasicContext.declareVariable: Unexpected exception.  This probably shouldn't happen.\n");
            System.out.println(e);
        }

        return createInLowest(name, v, value); 
    }


    /**
     *  Define a variable in the topmost frame that permits it, whether or
     *  not the name is bound in a lower frame.
     *
     *  @param name    the name of the variable
     *  @param value   the value of the variable
     */
    public Accumulator defineValue(final String name, final Expression value)
        throws AssignmentException {
        return createInLowest(name, null, value);
    }


    /**
     *  Private method to create a variable in the first visible context 
     *  frame, searching from the current one, that permits that variable
     *  to be created.
     *
     *  @param name The name of the variable to create
     *  @param value The value for the name
     *  @return The accumulator that is the location where the 
     *    value of the variable is stored.
     *  @exception AssignmentException Thrown when a constraint is violated,
     *    or when no frame permits the variable to be created.
     */
    private Accumulator createInLowest(final String name, final Vector v,
                                       final Expression value) throws AssignmentException {


        VariableBindings l;

        // Despite the name, the search starts at the top frame and walks down. The first frame
        // that accepts the variable wins.
        for (int i = currentFrameIndex; i >= lowestFrameIndex; i--) {
            l = (VariableBindings) frames.elementAt(i);

            if (l==null) {
                // The placeholder is replaced permanently, so later lookups find this frame.
                l = new ContextFrame();
                frames.setElementAt(l, i);
            }

            // check to make sure it permits it
            if (l.isConstant()) {
                // A failed definition only moves the search to the next outer frame. A
                // ConstraintViolation is rethrown before the AssignmentException catch can swallow
                // it.
                try {
                    // If no constraints specified in declaration, just
                    // define the value
                    if (v == null) {
                        return l.defineValue(name, value);
                    } else {
                        // If constraints are specified, define a constrained value
                        try {
                            // If this throws, the message is printed and the loop goes on to the
                            // next outer frame.
                            return l.defineConstrained(name, v, value);
                        } catch (ExpressionSyntaxException e) {
                            // Not expected, as declare() has already checked
                            // that the variable does not exist.
                            System.out.println("BasicContext.createInLowest got " +
                                               "VariableExistsException:\n" + e);
                        }
                    }

                } catch (ConstraintViolation e) {
                    // this one we'll let propagate up
                    throw e;
                } catch (AssignmentException e) {
                    // keep trying the next outer ContextFrame
                }
            } // if (l.isConstant())
        } // for (int i = currentFrameIndex; i >= lowestFrameIndex; i--)

        // If we fall thru down to here, then it means we didn't find anywhere to declare
        // this variable.
        throw new AssignmentException("BasicContext:  Cannot assign " + name + 
              " to any assignable ContextFrame.", value);
    }




    /**
     *  Adds a frame to the current context, making it the new
     *  current frame.
     *
     *  @param l The frame to add
     *  @param setlowestFrameIndex if true, set the lowest visible frame to
     *                            this one so that this does not make
     *                            enclosing frames visible.
     */
    public void pushFrame(final VariableBindings l, final boolean setlowestFrameIndex) {

        // The index is incremented first so that, when hiding, the new frame itself becomes the
        // lowest visible one.
        currentFrameIndex++;
        if (setlowestFrameIndex)
           lowestFrameIndex = currentFrameIndex;

        // The index grows by one per push, so a single doubling always makes room.
        if (currentFrameIndex >= frameBases.length) {
           growFrameBases();
        }

        // Records the lowest visible index while this frame is on top, to be restored when the
        // frame above it is popped.
        frameBases[currentFrameIndex] = lowestFrameIndex;
        frames.push(l);
    }


    /**
     *  Removes and returns the current frame, restoring the
     *  previously visible frames.
     */
    public VariableBindings getFrame() {
      // Example: push A hiding at index 1, so bases[1] = 1. Push B at index 2, so bases[2] = 1.
      // Popping B restores lowest 1, and popping A restores bases[0] = 0.
      currentFrameIndex--;

      VariableBindings l = (VariableBindings) frames.pop();

      // Read after the decrement, so it is the value recorded for the frame now on top.
      lowestFrameIndex = frameBases[currentFrameIndex];

      return l;
    }

    
    /**
     *  Doubles the size of the frame base array.
     */
    private void growFrameBases() {

      int oldLength = frameBases.length;
      // Doubling, for example 16 to 32, keeps growth infrequent. Existing entries are copied
      // unchanged.
      int[] newItems = new int[oldLength * 2];

      System.arraycopy(frameBases, 0, newItems, 0, oldLength);
    
      frameBases = newItems;
      newItems = null;
    }

}
