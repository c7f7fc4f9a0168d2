/*
 * Wraps TimeZone.getTimeZone so that an unrecognized id gives null instead of silently turning
 * into GMT.
 */
package calrira.date;

import java.util.TimeZone;

/** Looks up time zones by their ids.
 */
public class TimeZones
{
    /** Returns the time zone with the given id, such as "America/Denver" or
     *  "GMT+05:30", or null if there is none.  (TimeZone.getTimeZone returns
     *  GMT for an unknown id instead.)
     */
    public static TimeZone find(String id)
    {
        TimeZone zone = TimeZone.getTimeZone(id);

        // Only the exact id "GMT" may return the GMT zone; any other id that resolves to it counts
        // as unknown.
        if (zone.getID().equals("GMT") && !id.equals("GMT"))
            return null;

        return zone;
    }
} // TimeZones
