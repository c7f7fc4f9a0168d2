/*
 * Holds a unit name that is set once in the constructor and only read afterwards.
 */
package calrira.units;

/**
 *  The unit in which a base dimension is measured, such as "m" for
 *  length or "dollar" for currency.  It is made along with its
 *  BaseDimension by UnitRegistry.create.
 */
public class BaseUnit {

    private String name;

    public BaseUnit(String name) {
        this.name = name;
    }

    /** Returns the name of the unit. */
    public String getName() {
        return name;
    }

}
