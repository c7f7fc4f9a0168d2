package calrira.expr;

import java.util.Vector;
import calrira.runtime.SettableFrame;

/**
 *  An interface for objects which store bindings of values to symbols.
 *
 */

public interface VariableBindings {
    /**
     *  Defines a boolean value.
     *
     *  @param name the name of the variable to define
     *  @param value the value of the variable to define
     *
     *  @return an Accumulator for the defined variable
     */
    public abstract Accumulator defineBoolean(String name, boolean value)
    throws AssignmentException;

    /**
     *  Defines a value.
     *
     *  @param name the name of the variable to define
     *  @param val the value of the variable to define
     *
     *  @return an Accumulator for the defined variable
     */
    public abstract Accumulator defineValue(String name, Expression val)
    throws AssignmentException;

    /**
     * Defines a constrained value.
     *
     * @param name the name of the variable to define
     * @param constr a vector of constraint expressions
     * @param expr the expression which the variable shall take.
     */
    public abstract Accumulator defineConstrained(String name,
            Vector constr, Expression expr)
    throws ExpressionSyntaxException, AssignmentException;

    /**
     *  Returns whether this object is constant.
     */
    public boolean isConstant();

    /**
     *  Returns whether this object is an external constant.
     */
    public boolean isExternal();

    /**
     *  Returns a deep copy of this VariableBindings frame to the given depth
     */
    public abstract SettableFrame deepCopy(int depth);
}
