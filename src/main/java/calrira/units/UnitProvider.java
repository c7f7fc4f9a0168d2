package calrira.units;

import java.util.Enumeration;

/**
 *  This interface represents a provider of units.
 */
public interface UnitProvider {

    /** Returns the name of this provider */
    public String getName();

    /**
     * Gets the value associated with the name, or {@code null} if there
     * is no such name.
     */
    public Object get(String s);

    /**
     * Returns an enumeration of all the names and values in this UnitProvider
     */
    public Enumeration entries();

}
