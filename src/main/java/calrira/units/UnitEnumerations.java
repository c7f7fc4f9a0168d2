package calrira.units;

import java.util.Enumeration;

public class UnitEnumerations {

    /**
     * Gets an enumeration for the components of a unit.
     * @param base An instance of a unit of measure
     * @param table The table used to resolve the components
     */
    public static Enumeration enumerate(Quantity2 base,
                                               ResolverTable table) {
        // Each call makes a new enumeration, so separate enumerations never share a position.
        return new UnitComponentEnumeration(base, table);
    }
}
