/*
 * Keeps definitions both in a Hashtable for lookup by name and in a Vector that preserves
 * definition order; define updates the two together. getUnit uses the table, while nameOf and
 * units follow the order. create adds a new base dimension to the shared EvalContext and returns a
 * Quantity with exponent 1 at the new index.
 */
package calrira.units;

import calrira.interval.SmallInteger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  The registry of dimension names.  Base dimensions are added to the
 *  symbol table passed to the constructor, which gives each its index.
 */
public class DefaultFunctionTable implements UnitRegistry {

    private EvalContext symbols;

    /** Maps each name to its Exponents. */
    private Hashtable table;

    /** The names in the order they were defined. */
    private Vector names;

    public DefaultFunctionTable(EvalContext symbols) {
        this.symbols = symbols;
        table = new Hashtable();
        names = new Vector();
    }

    /**
     * Returns the exponents defined under the name, or {@code null}.
     */
    public Exponents getUnit(String name) {
        return (Exponents) table.get(name);
    }

    /**
     * Returns the first name defined for exponents equal to the given
     * ones, or {@code null}.
     */
    public String nameOf(Exponents unitExponents) {
        int count = names.size();
        for (int i=0; i<count; i++) {
            String name = (String) names.elementAt(i);
            // Linear scan in definition order, so when two names have equal exponents the earlier
            // one wins.
            if (UnitMath.isEqual((Exponents) table.get(name), unitExponents))
                return name;
        }
        return null;
    }

    public Enumeration units() {
        return names.elements();
    }

    /**
     * Throws UnitException2 if the name is already defined.
     */
    public void define(String key, Exponents u) throws UnitException2 {
        // Duplicates are rejected before either collection changes, which keeps table and names in
        // step. A null key already fails at table.get with NullPointerException.
        if (table.get(key) != null)
            throw new UnitException2();
        table.put(key, u);
        names.addElement(key);
    }

    /**
     * Throws UnitException2 if a base dimension of that name exists.
     */
    public Quantity2 create(String dimensionName, String unitName)
        throws UnitException2 {
        BaseDimension d;
        // The loop relies on getDimension returning null past the last index. It compares
        // dimension names only, so a repeated unit name is accepted.
        for (int i=0; (d = symbols.getDimension(i)) != null; i++) {
            if (d.getName().equals(dimensionName))
                throw new UnitException2();
        }

        // addDimension returns the index the new dimension now owns, which places its exponent
        // below.
        int index = symbols.addDimension(new BaseDimension(dimensionName,
                                                           new BaseUnit(unitName)));
        IntExponents e = new IntExponents(index);
        // Only the new dimension gets exponent 1, so with SmallInteger.ONE the returned quantity
        // is exactly one of the new base unit.
        e.setNumerator(index, 1);
        return new Quantity(SmallInteger.ONE, e);
    }

}
