package calrira.date;

import calrira.expr.Environment;

import java.util.TimeZone;

/** An interface for classes that turn a Julian date into text.
 */
public interface JulianDateFormatter
{
    /** Formats the date in the given time zone; a null time zone means the
     *  environment's time zone.
     */
    public String format(JulianDate date, TimeZone timezone, Environment env);
} // JulianDateFormatter
