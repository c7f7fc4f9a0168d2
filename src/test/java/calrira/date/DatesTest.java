/*
 * Runs date expressions in a separate process, with the zone and locale set through JVM options,
 * so printed day names, zone abbreviations and offsets don't depend on the machine. Each test
 * compares the whole output, or its start or end, with the expected text.
 */
package calrira.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calrira.CalriraRun;
import org.junit.Test;

/**
 * Dates as a user writes them: literals, durations, differences, formats
 * and time zones.  The program runs in UTC with an English locale.
 */
public class DatesTest
{
    private static String run(String zone, String... args) throws Exception
    {
        // No standard input is given, so only the arguments drive the run.
        return CalriraRun.runWith(new String[] { "-Duser.timezone=" + zone,
            "-Duser.language=en", "-Duser.country=US" }, null, args);
    }

    /** Literals, date plus duration, difference, format and zone. */
    @Test
    public void datesRunFromTheProgram() throws Exception
    {
        // Traced: 13:45 plus 36 hours lands at 01:45 two days later; a date minus a date converts
        // to days; a ### format, and a [format, zone] pair, change how a single date prints; an
        // unparsable literal gives a warning and is echoed back.
        assertEquals("2011-07-04 01:45:00.000 (Mon) UTC\n"
                     + "182\n"
                     + "2011/07/02 12:00\n"
                     + "2011-07-02 21:00 JST\n"
                     + "2011-07-02 08:30:00.000 (Sat) UTC\n"
                     + "Can't parse date someday\n#someday#\n",
            run("UTC", "-e", "#July 2, 2011 13:45:00# + 36 hours",
                "-e", "#07/02/2011# - #2011-01-01# -> days",
                "-e", "#2011-07-02 12:00# -> ###yyyy/MM/dd HH:mm###",
                "-e", "f = ###yyyy-MM-dd HH:mm zzz###; #2011-07-02 12:00# -> [f, \"Asia/Tokyo\"]",
                "-e", "parseDate[\"2011-07-02T08:30:00\"]",
                "-e", "#someday#"));
    }

    /** Julian days: the Gregorian switch of 1582 (the first Gregorian day
     *  itself included), the first day AD, and a zone's DST offset. */
    @Test
    public void julianDayFollowsCalendarAndZone() throws Exception
    {
        // The days on either side of the calendar switch differ by only one day, because the
        // skipped dates don't exist.
        assertEquals("1\nJD 2299160.5\nJD 1721424.0\n",
            run("UTC", "-e", "#1582-10-15# - #1582-10-04# -> days",
                "-e", "#1582-10-15# -> JD", "-e", "#0001-01-01 12:00# -> JD"));
        // In New York, the Julian day of local noon carries the zone's offset, and the second pair
        // spans the spring clock change, so that day lasts 23 hours.
        assertEquals("JD 2455745.1666666665\n23\n",
            run("America/New_York", "-e", "#2011-07-02 12:00# -> JD",
                "-e", "#2011-03-14# - #2011-03-13# -> hours"));
    }

    /** What dates may be added to and multiplied by, the output format directive,
     *  and a range of dates by a step. */
    @Test
    public void dateArithmeticRules() throws Exception
    {
        // Negating one date and adding another gives the duration between them; a bare ###
        // directive prints an empty line and sets the format used for the last date.
        assertEquals("86400 s (time)\n0 s (time)\ntrue\n\n2011.07.02\n",
            run("UTC", "-e", "-#2011-07-02# + #2011-07-03#", "-e", "#2011-07-02# * 0",
                "-e", "#2011-07-02# < #2011-07-03#",
                "-e", "###yyyy.MM.dd###", "-e", "#2011-07-02#"));
        // The range includes both ends and steps by 12 hours, so it prints three dates.
        assertEquals("2011-07-02 00:00:00.000 (Sat) UTC\n2011-07-02 12:00:00.000 (Sat) UTC\n"
                     + "2011-07-03 00:00:00.000 (Sun) UTC\n\n",
            run("UTC", "-e", "for d = #2011-07-02# to #2011-07-03# step 12 hours do println[d]"));
        String out = run("UTC", "-e", "#2011-07-02# * 2");
        assertTrue(out, out.endsWith("ArgumentException: Cannot multiply a date by anything but 1, -1, or 0.\n"));
        out = run("UTC", "-e", "#2011-07-02# + #2011-07-03#");
        assertTrue(out, out.endsWith("ArgumentException: Cannot add a date to a date in "
            + "2011-07-02 00:00:00.000 (Sat) UTC + 2011-07-03 00:00:00.000 (Sun) UTC\n"));
    }

    /** An unknown time zone is reported and the formatter dropped. */
    @Test
    public void unknownTimeZoneIsReported() throws Exception
    {
        String out = run("UTC", "-e", "#2011-07-02# -> [JD, \"Mars/Base\"]");
        assertTrue(out, out.startsWith("Warning: Converting time 2011-07-02 00:00:00.000 (Sat) UTC"
            + " failed.  No timezone named 'Mars/Base' found.\n"));
    }
}
