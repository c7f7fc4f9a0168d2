/*
 * Pairs a dimension name with its BaseUnit. Both are fixed at construction and only read through
 * getters, and getShortName reads through to the unit's name.
 */
package calrira.units;

/**
 *  One base dimension, such as length, with the unit it is measured
 *  in.  Each base dimension owns one index of the Exponents arrays;
 *  EvalContext.getDimension returns the dimension of an index.
 */
public class BaseDimension {

    private String name;
    private BaseUnit unit;

    public BaseDimension(String name, BaseUnit unit) {
        this.name = name;
        this.unit = unit;
    }

    /** Returns the name of the dimension, such as "length". */
    public String getName() {
        return name;
    }

    /** Returns the name of the base unit, such as "m", used when formatting units. */
    public String getShortName() {
        // Read from the unit on each call, so the text always matches the unit given to the
        // constructor.
        return unit.getName();
    }

    /** Returns the unit this dimension is measured in. */
    public BaseUnit getBaseUnit() {
        return unit;
    }

}
