package calrira.date;

import calrira.interval.RealValue;

/** A moment in time, or an interval of moments, as a Julian day number.
 */
public interface JulianDate
{
    /** Returns the Julian day: a real value, or a RealInterval for an
     *  interval of dates.
     */
    public RealValue getJulian();
} // JulianDate
