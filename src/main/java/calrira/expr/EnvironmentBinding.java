/*
 * Adapts an Environment into a UnitProvider of dimension constraints. getConstraint, and get as
 * its alias, look a name up without creating it. A binding whose value is a UnitValue is wrapped
 * as a DimensionConstraint over that unit. entries lists names from the environment's EvalContext,
 * not from the scopes that lookup searches.
 */
package calrira.expr;

import java.util.Enumeration;
import calrira.units.UnitProvider;

/**
 * This UnitProvider provides AssignableTargets for the names bound in an
 * environment: a name whose value is a unit (e.g., "meter", or a variable
 * holding a quantity) constrains a value to have the same dimensions.
 */
public class EnvironmentBinding implements UnitProvider {
    private Environment env;

    public EnvironmentBinding(Environment env) {
        this.env = env;
    }

    public String getName() {
        return "EnvironmentBinding";
    }

    /**
     * Gives null for a name that is unbound or whose value is not a unit.
     */
    public AssignableTarget getConstraint(String sym) {
        Accumulator binding;
        try {
            // With create set to false, probing a name never adds a variable. A failed lookup is
            // treated the same as an unbound name.
            binding = env.lookup(sym, false);
        } catch (AssignmentException e) {
            return null;
        }
        if (binding == null)
            return null;

        Expression value = binding.result();
        if (!(value instanceof UnitValue))
            return null;

        return new DimensionListConstraintSource.DimensionConstraint(sym,
                   ((UnitValue) value).getUnit2().getUnit());
    }

    /**
     * Lists the names in the environment's symbol table.
     */
    public Enumeration entries() {
        return env.getEvalContext().getNames();
    }

    public Object get(String key) {
        return getConstraint(key);
    }
}
