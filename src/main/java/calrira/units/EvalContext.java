package calrira.units;

import java.util.Enumeration;

/**
 *  The symbol table of the unit system.  It names the base dimensions,
 *  by index, and holds the named quantities (prefixes) that the unit
 *  files define.
 */
public interface EvalContext {

    /**
     * Returns the base dimension of the given index, or {@code null} if
     * there is none.
     */
    public BaseDimension getDimension(int index);

    /**
     * Adds a base dimension after the ones already defined and returns
     * its index.
     */
    public int addDimension(BaseDimension dimension);

    /** Returns an enumeration of the names of the defined quantities. */
    public Enumeration getNames();

    /**
     * Returns the quantity defined under the name, or {@code null} if
     * there is none.
     */
    public Quantity2 findVariable(String name);

    /** Defines, or redefines, the quantity of the given name. */
    public void put(String name, Quantity2 value);

}
