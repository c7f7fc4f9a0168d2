/*
 * Implements the collection side of ResolverTable by passing every call to a ProviderList, and
 * reads prefixes and base dimensions from the EvalContext it is given. findPrefixes scans every
 * defined quantity name and builds a list ordered by length, and getBaseUnit walks the dimension
 * indexes from 0.
 */
package calrira.units;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  The base of the unit managers.  It keeps the list of unit sources and
 *  reads prefixes and base dimensions from the symbol table; subclasses
 *  decide how a name is taken apart into prefix and unit in getUnit.
 */
public abstract class UnitManager implements ResolverTable {

    /** The unit sources, asked in the order they were added. */
    protected ProviderList units;

    /** The symbol table, which holds the prefixes and the base dimensions. */
    protected EvalContext prefixes;

    public UnitManager(EvalContext symbols) {
        units = new ProviderList();
        prefixes = symbols;
    }

    /**
     * Returns the prefixes that the name starts with and that leave
     * something after them, longest first, or {@code null} if there are
     * none.
     */
    protected Vector findPrefixes(String name) {
        Vector result = null;
        Enumeration e = prefixes.getNames();

        while (e.hasMoreElements()) {
            String prefix = (String) e.nextElement();
            // The strict length test drops a prefix equal to the whole name, so a name is never
            // split into a prefix and an empty unit.
            if (prefix.length() < name.length() && name.startsWith(prefix)) {
                if (result == null)
                    result = new Vector();

                // Keep the longest prefixes first.
                int i = 0;
                // Each prefix is inserted after every entry at least as long, so prefixes of equal
                // length keep their enumeration order; for "kilometer", with "k" and "kilo"
                // defined, the result is [kilo, k].
                while (i < result.size() &&
                       ((String) result.elementAt(i)).length() >= prefix.length())
                    i++;
                result.insertElementAt(prefix, i);
            }
        }

        // Gives null, not an empty Vector, when no prefix matches.
        return result;
    }

    public BaseUnit getBaseUnit(String dimensionName) {
        BaseDimension d;
        // Stops at the first index whose dimension is null, and returns the base unit of the first
        // dimension whose name matches.
        for (int i=0; (d = prefixes.getDimension(i)) != null; i++) {
            if (d.getName().equals(dimensionName))
                return d.getBaseUnit();
        }
        return null;
    }

    public Object get(String s) {
        return units.get(s);
    }

    public void add(UnitProvider provider) {
        units.add(provider);
    }

    public void remove(String name) {
        units.remove(name);
    }

    public UnitProvider find(String name) {
        return units.find(name);
    }

    public Enumeration elements() {
        return units.elements();
    }

}
