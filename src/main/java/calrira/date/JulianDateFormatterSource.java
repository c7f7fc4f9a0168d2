/*
 * Supplies one formatter, under the exact name "JD", that prints a date's Julian day after a "JD "
 * prefix. The same formatter instance is returned for every lookup, and any other name gives null.
 */
package calrira.date;

import calrira.expr.Environment;
import calrira.interval.Numeric;
import calrira.interval.RealValue;

import java.util.TimeZone;

/** A source of date formatters that show the Julian day itself.  It knows
 *  the name "JD", which formats a date as "JD " and its Julian day.
 */
public class JulianDateFormatterSource implements UnitSource
{
    /** Shows the Julian day in decimal; the time zone plays no part.
     */
    private static final JulianDateFormatter JD = new JulianDateFormatter()
    {
        public String format(JulianDate date, TimeZone timezone, Environment env)
        {
            RealValue julian = date.getJulian();

            // An exact Julian day is a rational, which is shown as a decimal.
            if (julian.isReal())
                return "JD " + Double.toString(((Numeric) julian).toDouble());
            else
                return "JD " + julian.toString();
        }
    };

    public String getName()
    {
        return "JulianDateFormatterSource";
    }

    public JulianDateFormatter unitFor(String id)
    {
        if (id.equals("JD"))
            return JD;

        return null;
    }
} // JulianDateFormatterSource
