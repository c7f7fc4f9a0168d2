/*
 * Carries the name, the constraint list and the initial value of one variable definition from the
 * parser to the place where the declaration is built. It stores exactly the references it is given
 * and never checks them.
 */
package calrira.expr;

import java.util.Vector;

/**
 *  The parts of a variable definition as the parser reads them: the name,
 *  the list of constraint names and the initial value.  A
 *  VariableDeclaration is built from it.
 */

public class VariableDefinition {

    /**
     *  The name of the variable.
     */
    private String name;

    /**
     *  The constraint names, or null.
     */
    private Vector constraints;

    /**
     *  The initial value, or null if none was given.
     */
    private Expression value;

    public VariableDefinition(String name, Vector constraints, Expression value) {
        this.name = name;
        this.constraints = constraints;
        this.value = value;
    }

    /**
     *  Retrieves the name of the variable.
     */
    public String getName() {
        return name;
    }

    /**
     *  Retrieves the constraint names, or null.
     */
    public Vector getArguments() {
        // The same Vector passed to the constructor is returned, so later changes to it are seen
        // here.
        return constraints;
    }

    /**
     *  Retrieves the initial value, or null.
     */
    public Expression getBody() {
        return value;
    }
}
