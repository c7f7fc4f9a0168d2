package calrira.units;

import java.util.Enumeration;

/**
 *  This interface represents a dimensional analysis unit registry that
 *  contains the definitions of units.  This is responsible for turning
 *  names of units into objects that describe
 *  physical quantities (interfaces of type {@code Exponents}).
 */
public interface UnitRegistry {


    /**
     * Returns an object representing the specified unit.
     */
    public Exponents getUnit(String name);


    /**
     * Returns the printable name of the unit that matches the exponents
     * given.
     */
    public String nameOf(Exponents unitExponents);


    /**
     * Returns an enumeration of all the units which compose this Units object
     */
    public Enumeration units();


    /**
     * Creates a new unit type
     *
     * @param key  A human-readable name associated with this unit type
     * @param u    The exponents to be associated with this name.
     */
    public void define(String key, Exponents u)
        throws UnitException2;


    /**
     * Creates a new base dimension, measured in a new base unit, and
     * returns one of that unit.  The dimension name is not defined as a
     * unit type; callers follow with define.
     *
     * @param dimensionName  The name of the new dimension
     * @param unitName       The name of its base unit
     */
    public Quantity2 create(String dimensionName, String unitName)
        throws UnitException2;

}
