package calrira.date;

/** An interface for classes that are to be registered with the Julian date class.
 *
 *  Each such class is reponsible for recognizing a set of dates.
 */
public interface DateSource
{
    public String      getName();
    /**
     * Returns null for unrecognized identifiers, letting the registry try later sources.
     */
    public JulianDate  valueFor(String id);
} // DateSource
