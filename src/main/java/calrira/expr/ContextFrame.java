package calrira.expr;

import calrira.runtime.SettableFrame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  ContextFrame implements one frame of the variable bindings on the scope stack.
 *  It uses a Hashtable to hold the definitions.
 */

public class ContextFrame implements VariableBindings, SettableFrame {

    /**
     * Maps each symbol name to its Accumulator.
     */
    private Hashtable variables;
    private boolean modifiable;
    private boolean assignable;


    /**
     * A new frame allows both creating and assigning variables.
     */
    public ContextFrame() {
        variables = new Hashtable(5);
        modifiable = true;
        assignable = true;
    }

    /** Construct a copy with the depth specified.  Values that
        support it are copied with a depth one less than this one,
        or with the same depth if it is negative or zero.
    */

    public ContextFrame(ContextFrame source, int depth) {
        int count = source.variables.size();

        variables = new Hashtable(count);
        Enumeration keys = source.variables.keys();
        while (keys.hasMoreElements()) {
            String symbol = (String) keys.nextElement();
            Accumulator acc = (Accumulator) source.variables.get(symbol);
            Expression expr = acc.result();

            // A negative depth is kept, zero stays zero, and a positive depth drops by one. For
            // example, a copy at depth 3 asks children for depth 2.
            int childDepth = depth;
            if (depth < 0)
                childDepth = depth;
            else if (depth == 0)
                childDepth = 0;
            else
                childDepth = depth - 1;

            // At depth 0 the same expression is held. Either way each symbol gets a new
            // ExpressionHolder, so reassigning in the copy does not touch the source frame's
            // holders.
            if (depth != 0 && expr instanceof ExpressionChildAccessor) {
                Expression newExpr = ((ExpressionChildAccessor) expr).getChild(childDepth);
                variables.put(symbol, new ExpressionHolder(newExpr));
            } else {
                variables.put(symbol, new ExpressionHolder(expr));
            }
        }

        this.modifiable = source.modifiable;
        this.assignable = source.assignable;
    }

    // VariableBindings API

    public Accumulator defineBoolean(String symbolName, boolean modifiable) {
        // An existing accumulator is returned regardless of flags. A new undefined one is created
        // only when both the argument and this frame allow it.
        Accumulator acc = (Accumulator) variables.get(symbolName);
        if (acc != null) {
            return acc;
        } else if (modifiable && this.modifiable) {
            acc = new ExpressionHolder(UndefinedExpression.INSTANCE);
            variables.put(symbolName, acc);
            return acc;
        } else {
            return null;
        }
    }

    /** Assigns a value to a variable, as the frame's flags allow. */
    public Accumulator defineValue(String symbolName, Expression value)
         throws AssignmentException {
        if (modifiable) {
            if (assignable) {
                return assignValue(symbolName, value);
            } else {  // Modifiable but not assignable:  can create var, not assign
                if (variables.get(symbolName) != null) {
                    throw new AssignmentException("Can create new variables but not modify existing symbol "
                            + symbolName + " in the BasicContextFrame it's defined in.  That's odd.",
                            value);
                } else {
                    return assignValue(symbolName, value);
                }
            }
        } else { // This is not a modifiable frame.
            if (assignable) {
                if (variables.get(symbolName) != null) {
                    // Existing variables in this frame may be assigned.
                    return assignValue(symbolName, value);
                } else {
                    throw new AssignmentException("Cannot create nonexistent variable "
                                + symbolName + " in defining BasicContextFrame.  I could modify "
                                + "it if it existed, though.", value);
                }
            } else {
                throw new AssignmentException("Cannot set symbol "
                    + symbolName + " in an unassignable BasicContextFrame.", value);
            }
        }
    }

    public Accumulator defineConstrained(String symbolName, Vector constraints, Expression value)
             throws ExpressionSyntaxException, AssignmentException {
        // Redeclaring a name in this frame is rejected even without constraints.
        if (variables.get(symbolName) != null) {
            throw new ExpressionSyntaxException("Variable "
                    + symbolName + " already exists", value);
        }

        // Without constraints, this is a simple variable assignment.
        if (constraints == null || constraints.size() == 0) {
            // This path does not check the modifiable flag.
            return assignValue(symbolName, value);
        } else { // constraints != null
            if (modifiable) {
                ExpressionList newExpr = new ExpressionList(constraints, value);

                // The constraint is stored in the same frame as the variable.
                variables.put(symbolName, newExpr);

                return newExpr;
            } else { // nonModifiable
                throw new AssignmentException("Cannot declare variable "
                    + symbolName + " in non-modifiable context frame.",
                    value);
            }
        }
    }

    /** Sets a value in this context frame.  If null is given as the new value,
        the symbol is undefined. */

    private Accumulator assignValue(String symbolName, Expression newValue)
        throws AssignmentException {
        // Null undefines the symbol and returns null.
        if (newValue == null) {
            variables.remove(symbolName);
            return null;
        } else {

            Accumulator acc = (Accumulator) variables.get(symbolName);
            if (acc == null) {
                acc = new ExpressionHolder(newValue);
                variables.put(symbolName, acc);
                return acc;
            } else {
                // The existing accumulator is updated in place, so anything holding it sees the
                // new value.
                acc.accept(newValue);
                return acc;
            }
        }
    }


    public boolean isConstant() {
        // Returns the modifiable flag.
        return modifiable;
    }

    public void setModifiable(boolean val) {
        modifiable = val;
    }

    public boolean isExternal() {
        // Returns the assignable flag.
        return assignable;
    }

    public void setAssignable(boolean val) {
        assignable = val;
    }

    public void setThis(Expression thisObject) {
        try {
            // Goes through assignValue directly, so the frame's flags do not apply. A failure is
            // printed, not thrown.
            assignValue("this", thisObject);
        } catch (AssignmentException ae) {
            System.out.println("BasicContextFrame:  error:  could not set 'this' object:\n  " +
                ae);
            ae.printStackTrace();
        }
    }

    // SettableFrame API

    public ContextFrame copyAtDepth(int depth) {
        return new ContextFrame(this, depth);
    }

    public SettableFrame deepCopy(int depth) {
        return copyAtDepth(depth);
    }

}
