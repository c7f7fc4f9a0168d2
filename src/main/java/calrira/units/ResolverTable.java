package calrira.units;

/**
 *  The table that resolves unit names into quantities.  It is a
 *  collection of unit sources, and also knows the base unit of each
 *  base dimension.
 */
public interface ResolverTable extends ProviderCollection {

    /**
     * Returns a quantity representing one of the named unit, or
     * {@code null} if the name is not known.
     */
    public Quantity2 getUnit(String name);

    /**
     * Returns the base unit of the named base dimension, or {@code null}
     * if there is no base dimension of that name.
     */
    public BaseUnit getBaseUnit(String dimensionName);

}
