/*
 * Formats JulianDate values with a java.text.DateFormat, converting Julian numbers to Date through
 * CalendarDate.julianToCalendar. A single date gives one formatted string, while an interval gives
 * "[lower, main, upper]", with main left out when absent.
 */
package calrira.date;

import calrira.expr.Environment;
import calrira.interval.Numeric;
import calrira.interval.RealInterval;
import calrira.interval.RealValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A class to wrap java.text.DateFormat into a class appropriate for formatting Julian dates.
 */
public class SimpleDateFormatter implements JulianDateFormatter
{
    private DateFormat format;

    public SimpleDateFormatter(String pattern)
    {
    	format = new SimpleDateFormat(pattern);
    }

	public SimpleDateFormatter(DateFormat formatter)
    {
    	format = formatter;
    }

	public String formatJulian(Numeric julianDay, TimeZone timezone, Environment env)
	{
		return formatDate(CalendarDate.julianToCalendar(julianDay).getTime(), timezone, env);
	}

	public String formatDate(Date date, TimeZone timezone, Environment env)
	{
    	String temp;

    	// The formatter is shared and its zone is set before each use, so both steps run under its
    	// lock to stop another thread from changing the zone in between.
    	synchronized(format)
    	{
			// A null zone falls back to the environment's default.
			if (timezone != null)
				format.setTimeZone(timezone);
			else
				format.setTimeZone(env.getDefaultTimeZone());

			temp = format.format(date);
    	}

		return temp;
	}

	public String format(JulianDate date, TimeZone timezone, Environment env)
    {
    	String result = null;

    	// A CalendarDate is formatted through its Date form, which skips the Julian round trip
    	// when it already holds a Calendar.
    	if (date instanceof CalendarDate)
			return formatDate(((CalendarDate) date).toDate(), timezone, env);

		RealValue zmainValue = date.getJulian();

		// Each bound and the main value are formatted separately, all in the same zone.
		if (zmainValue.isInterval())
		{
			RealInterval jdInt = (RealInterval) zmainValue;

			StringBuffer b = new StringBuffer("[");
			b.append( formatJulian(jdInt.getLowerBound(), timezone, env) + ", ");

			Numeric temp = jdInt.getMainValue();
			if (temp != null)
				b.append( formatJulian(temp, timezone, env) + ", ");

			b.append( formatJulian(jdInt.getUpperBound(), timezone, env) + "]");

			result = new String(b);
		}
		else if (zmainValue.isReal())
		{
			result = formatJulian((Numeric) zmainValue, timezone, env);
		}
		else
		{
			// This should never happen.  All we can do is make do.
			result = null;

			// Such a date formats as null after the message is printed.
			System.err.println("SimpleCalriraDateFormatter:  Got unexpected date: " + date);
		}

    	return result;
    }
}
