/*
 * Builds per-name constraints that accept a value only when its unit dimensions equal those of a
 * named unit in the wrapped registry. getConstraint checks the cache first, then asks the
 * registry, and get delegates to it. entries lists the registry's units. Assigning a value that
 * fails the dimension check raises ConstraintViolation, whose message names the unit.
 */
package calrira.expr;

import calrira.units.Exponents;
import calrira.units.UnitMath;
import calrira.units.UnitProvider;
import calrira.units.UnitRegistry;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This UnitProvider provides AssignableTargets which enforce the
 * dimensions of a unit to be the same as the names of an existing
 * unit (e.g., "meter") and to generate nice error messages.
 */
public class DimensionListConstraintSource implements UnitProvider {
    private UnitRegistry src;
    /**
     * Maps unit name to its DimensionConstraint. Only names the registry knew are stored, so an
     * unknown name queries the registry again on every lookup.
     */
    private Hashtable cache;

    public DimensionListConstraintSource(UnitRegistry src) {
        this.src = src;
        cache = new Hashtable();
    }

    public String getName() {
        return "DimensionListConstraintSource";
    }

    public AssignableTarget getConstraint(String sym) {
        DimensionConstraint result;
        result = (DimensionConstraint) cache.get(sym);
        if (result != null)
            return result;

        Exponents x = src.getUnit(sym);
        // A name the registry doesn't know yields null, and nothing is added to the cache.
        if (x == null)
            return null;

        result = new DimensionConstraint(sym, x);
        cache.put(sym, result);

        return result;
    }

    public Enumeration entries() {
        return src.units();
    }

    public Object get(String key) {
        return getConstraint(key);
    }


    static class DimensionConstraint implements AssignableTarget {

        private String name;
        private Exponents unit;

        DimensionConstraint(String name, Exponents unit) {
            this.name = name;
            this.unit = unit;
        }

        /**
         * Only UnitValue expressions can pass. Their magnitude is ignored and just the unit
         * exponents are compared.
         */
        public boolean canAssign(Expression expr) {
            if (expr instanceof UnitValue) {
                return UnitMath.isEqual(((UnitValue)expr).getUnit2().getUnit(), unit);
            } else
                return false;
        }

        /**
         * Only validates; nothing is stored, so keeping the value is the caller's job.
         */
        public void assign(Expression expr) throws ConstraintViolation {
            if (!canAssign(expr)) {
                throw new ConstraintViolation("Constraint not met--value must have dimensions of " + name,
                                              expr);
            }
        }

        public String getName() {
            return "Unit must have dimensions of " + name;
        }
    }
}
