package calrira.date;

/** An interface for classes that are to be registered with the Julian date class.
 *
 *  A unit source provides a formatter for a given unit.
 */
public interface UnitSource
{
    public String getName();
    /**
     * Returns null when this source has no formatter for the id.
     */
    public JulianDateFormatter unitFor(String id);
}
