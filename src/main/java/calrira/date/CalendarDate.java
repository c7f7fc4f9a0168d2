/*
 * Holds a single instant either as a Julian day number or as a java.util.Calendar, and converts to
 * the other form on first request and caches it. calendarToJulian computes the whole day number
 * with integer calendar arithmetic, then adds an exact rational fraction of the day.
 * julianToCalendar goes the other way by offsetting from a static reference instant, whose Julian
 * value the static initializer computes once through calendarToJulian. Both converters are static
 * and are also called directly by other date classes. selfTest prints converted values beside
 * known Julian numbers so they can be checked by eye.
 */
package calrira.date;

import calrira.interval.DecimalNumber;
import calrira.interval.Numeric;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.NumericValue;
import calrira.interval.RationalNumber;
import calrira.interval.RealValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** A class to store a moment in time, as represented by a Julian day number.
 */
public class CalendarDate implements JulianDate
{

  /** This is the year which our "constant" reference date falls on.
   */
  private final static int referenceYear = 2000;

  /** Reference to a computationally prepared reference calendar for
   *  use in calculating Julian day values.  This calendar represents
   *  noon, January 1, 2000.
   */
  private static Calendar referenceCalendar = Calendar.getInstance();

  /**
   * Julian value of referenceCalendar; julianToCalendar measures every conversion as a day offset
   * from it.
   */
  private static Numeric  referenceJulian;

  static {
    // clear() zeroes the leftover fields, so seconds and milliseconds end at zero; the calendar
    // keeps the default time zone, so the reference is local noon.
    referenceCalendar.clear();
    referenceCalendar.set(referenceYear, Calendar.JANUARY, 1, 12, 0, 0);

    // The millisecond constants used by calendarToJulian are declared below, but as compile-time
    // constants they are already usable when this block runs.
    referenceJulian = calendarToJulian(referenceCalendar);
  }

  /** The ratio of milliseconds to hours
   */
  private final static int millisPerHour = 60 * 60 * 1000;

  /** The ratio of milliseconds to days.
   */
  private final static int millisPerDay = 24 * millisPerHour;

  /** The ratio of milliseconds to half days.
   */
  private final static int millisPerHalfDay = millisPerDay / 2;

    /**
     * Cached Julian day; each constructor sets exactly one of this and calendar, and toJulian or
     * toDate fills in the other lazily.
     */
    private Numeric julianValue;

    /** Our Calendar date.
     */
    private Calendar calendar;

	/** Trivial constructor.
	 */
	public CalendarDate(Calendar cal)
  {
  	julianValue = null;
    calendar = cal;
  }

	/** Construct a CalendarDate from a Numeric Julian value.
	 */
	public CalendarDate(Numeric julian)
  {
  	julianValue = julian;
    calendar = null;
  }

	/** Construct a CalendarDate from a Date object.
	 */
	public CalendarDate(Date date)
  {
  	julianValue = null;
    calendar = Calendar.getInstance();
    calendar.setTime(date);
  }

	/**
	 * Returns the instant as a Date, first building and caching the Calendar from the Julian value
	 * if this object was created from one.
	 */
	Date toDate()
	{
    	if (calendar == null)
		{
			calendar = julianToCalendar(julianValue);
			return calendar.getTime();
		}
		else
			return calendar.getTime();
	}

	/** Returns the julian day for this date.
	 */
	public Numeric toJulian()
	{
    	if (julianValue != null)
        	return julianValue;
		else
		{
			// Computed once and kept, so later calls return the same Numeric object.
			julianValue = calendarToJulian(calendar);
			return julianValue;
		}
	}

  /** Converts a java Calendar to a Julian day number, accurate to one millisecond.
   */
  public static Numeric calendarToJulian(Calendar cal)
  {
    // Combines the calendar fields into an integer day number, then adds the time of day, less the
    // zone offset and half a day, as an exact fraction, since Julian days begin at noon UTC.
    int era     = cal.get(Calendar.ERA);
    int year    = cal.get(Calendar.YEAR);
    int month   = cal.get(Calendar.MONTH) + 1;
    int day     = cal.get(Calendar.DATE);
    int hour    = cal.get(Calendar.HOUR_OF_DAY);
    int minute  = cal.get(Calendar.MINUTE);
    int second  = cal.get(Calendar.SECOND);
    // millis holds the whole time of day in milliseconds, from 0 up to just under millisPerDay.
    int millis  = cal.get(Calendar.MILLISECOND)
                  + (hour * millisPerHour)
                  + (minute * 60 * 1000)
                  + (second * 1000);
                  
    int millisOffset = cal.get(Calendar.ZONE_OFFSET);

    // DST_OFFSET is added only when the zone is in daylight time at this instant, so millisOffset
    // becomes the full local offset from UTC.
    if (cal.getTimeZone().inDaylightTime(cal.getTime()))
    	millisOffset += cal.get(Calendar.DST_OFFSET);
      
    // Era 0 is BC in GregorianCalendar; the year becomes an astronomical number, so 1 BC gives 0
    // and 2 BC gives -1.
    if (era==0)
    {
      year = -1 * year + 1;
    }

    boolean useModernGC = true;
    // Dates before the calendar's Gregorian cutover use the Julian-calendar formula below;
    // calendars of any other class always use the Gregorian one.
    if (cal instanceof GregorianCalendar)
    {
    	useModernGC = !((GregorianCalendar) cal).getTime().
    			before(((GregorianCalendar) cal).getGregorianChange());
    }

    // Shifts the year to start in March, so January and February count as months 10 and 11 of the
    // previous year and the leap day falls at the end.
    int a = (14 - month) / 12;
    int y = year + 4800 - a;
    int m = month + (12 * a) - 3;

    int JDN = 0;

    // Worked example, noon 2000-01-01 UTC: a=1, y=6799, m=10, so JDN = 1 + 306 + 2481635 + 1699 -
    // 67 + 16 - 32045 = 2451545.
    if (useModernGC)
        JDN = day + ((153 * m) + 2) / 5 + (365 * y) +
              (
              	(y>=0)?(
                (y/4) - (y/100) + (y/400) - 32045
              	):((y-3)/4 - (y-99)/100 + (y-399)/400 - 32045)
              );
    else
        JDN = day + ((153 * m) + 2) / 5 + (365 * y) +
              (
              	(y>=0)?(
                (y/4) - 32083
                ):((y-3)/4 - 32083)
              );

	try
	{
		// The fraction is (millis - offset - half day) / day; at noon UTC it is 0, so the example
		// above returns exactly 2451545, and at midnight UTC it is -1/2.
		RealValue dayFraction = NumericMath.add3(NumericValue.fromInt(JDN),
			RationalNumber.fromInts(millis - millisOffset - millisPerHalfDay, millisPerDay));

		// Only a real result is returned here; anything else, or a NumericException, drops through
		// to the double formula below.
		if (dayFraction.isReal())
			return (Numeric) dayFraction;
	} catch (NumericException nfe)
	{
		// In theory this should never happen.
		System.err.println("CalendarDate.calculateJulian:  Unexpected numeric exception:\n " +
			nfe.getMessage());
	}

	// Fall back to long method if we erred above.

	System.err.println("Falling back to dumb Julian day calculation.  This should be considered a bug.");

    // Double-based formula, reached only when the exact path above did not return; its result is
    // wrapped as a DecimalNumber.
    double result = year * 365 +
             (year/4) - (year/100) + (year/400) -
             1200820.5 + ((month*153) + 3) / 5 - 92 +
             day - 1 +
             ((millis-millisOffset) / millisPerDay);

    return new DecimalNumber(result);
  }

  /** Converts a Julian day number to an instance of java.util.Calendar accurate
   *  to one millisecond.
   */
  public static Calendar julianToCalendar(Numeric julianDay)
  {
    double deltaDay;

    try
    {
      // Day offset from the reference as a double; the fraction of a day becomes milliseconds
      // below, rounded to the nearest one.
      deltaDay = NumericMath.subtract4(julianDay, referenceJulian).toDouble();
    }
    catch (NumericException nfe)
    {
      // On failure the caller receives null instead of a Calendar.
      System.err.println("CalendarDate.calculateCalendar: Somehow got a numeric exception:\n " +
      	nfe);

      // This should never happen.
      return null;
    }

    // Cloning keeps the reference calendar's zone and class and leaves the shared reference
    // untouched.
    Calendar result = (Calendar) referenceCalendar.clone();

    result.setTimeInMillis(Math.round(referenceCalendar.getTimeInMillis() +
                (deltaDay * millisPerDay)));

    return result;
  }

  /**
   * Prints computed Julian numbers next to expected values and round-trips each one through
   * julianToCalendar, so the output must be compared by eye; args is not read.
   */
  public static void selfTest(String[] args)
  {
    DateFormat df = new SimpleDateFormat("G yyyy-MM-dd hh:mm:ss.SSS a (E) zzzz");
    System.out.println("Calculated  Correct");

    // The first two cases use GMT, so their results should equal the listed whole Julian numbers.
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    c.clear();
    c.set(1993, 0, 1, 12, 0, 0);

    Numeric j1 =  calendarToJulian(c);
    System.out.println(j1.toString() + "\n2448989 (should match this)");
    System.out.println( df.format(c.getTime()) );

    System.out.println( df.format(
                  julianToCalendar(j1).getTime()));

    c.clear();
    c.set(2000, 0, 1, 12, 0, 0);

    Numeric j2 = calendarToJulian(c);
    System.out.println(j2.toString() + "\n2451545 (should match this)");
    System.out.println( df.format(c.getTime()) );

    System.out.println( df.format(
                  julianToCalendar(j2).getTime()));
    Calendar now = Calendar.getInstance();

    Numeric j3 = calendarToJulian(now);
    System.out.println("Now is " + j3.toString());

    System.out.println(df.format(now.getTime()));

    System.out.println(df.format(
                julianToCalendar(j3).getTime()));

    Calendar local = Calendar.getInstance();

    Numeric j4 = calendarToJulian(local);
    System.out.println("Now is " + j4.toString());

    DateFormat zoneFormat = (DateFormat) df.clone();

    // The same instant is also printed in a fixed zone, which changes the displayed time but not
    // the Julian value.
    zoneFormat.setTimeZone(TimeZone.getTimeZone("America/Indianapolis"));
    System.out.println(
		zoneFormat.format(local.getTime()));

    System.out.println(
		zoneFormat.format(julianToCalendar(j4).getTime()));

    local.clear();
    local.set(1, 0, 1, 12, 0, 0);

    Numeric j5 = calendarToJulian(local);

    System.out.println(df.format(
                  local.getTime()));

    System.out.println(
		df.format(
                julianToCalendar(j5).getTime()));

    System.out.println(j5.toString());

    local.clear();
    // The lenient calendar normalizes year 0 to 31 December 1 BC, which exercises the era
    // conversion.
    local.set(0, Calendar.DECEMBER, 31, 12, 0, 0);

    System.out.println( df.format(
                  local.getTime()));

    Numeric j6 = calendarToJulian(local);

    System.out.println( df.format(julianToCalendar(j6).getTime()));
    System.out.println(j6.toString());

  }

	/**
	 * Satisfies JulianDate by returning the cached or freshly computed Julian day.
	 */
	public RealValue getJulian()
	{
		return toJulian();
	}

}
