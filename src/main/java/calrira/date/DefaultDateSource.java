/*
 * Answers the single date name "now" with the system time, read fresh on each lookup; every other
 * name gives null.
 */
package calrira.date;

import java.util.Date;

/** The first date source of a DefaultDateRegistry.  It knows the date
 *  named "now", which is the moment the literal is read.
 */
public class DefaultDateSource implements DateSource
{
    public String getName()
    {
        return "DefaultDateSource";
    }

    /** Returns the current moment for "now", otherwise null.
     */
    public JulianDate valueFor(String id)
    {
        // Surrounding whitespace is ignored, so " now " also matches, but the comparison is
        // case-sensitive.
        if (id.trim().equals("now"))
            return new CalendarDate(new Date());

        return null;
    }
} // DefaultDateSource
