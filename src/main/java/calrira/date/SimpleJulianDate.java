/*
 * Wraps a RealValue as a JulianDate with no calendar fields. The value is stored as given and
 * returned unchanged.
 */
package calrira.date;

import calrira.interval.RealValue;

/** A date that holds only its Julian day value.  A negated date is one:
 *  adding it to a date gives the number of days between them.
 */
public class SimpleJulianDate implements JulianDate
{
    private RealValue julian;

    public SimpleJulianDate(RealValue julian)
    {
        this.julian = julian;
    }

    public RealValue getJulian()
    {
        return julian;
    }
} // SimpleJulianDate
