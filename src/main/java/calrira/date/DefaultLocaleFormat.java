/*
 * Maps three fixed names to formatters built from java.text.DateFormat instances for the default
 * locale. A new formatter object is made on every lookup.
 */
package calrira.date;

import java.text.DateFormat;

/** A source of the date formats of the default locale: "date" for the
 *  date alone, "time" for the time alone and "datetime" for both.
 */
public class DefaultLocaleFormat implements UnitSource
{
    public String getName()
    {
        return "DefaultLocaleFormat";
    }

    /** Returns null for any other name.
     */
    public JulianDateFormatter unitFor(String id)
    {
        // Names must match exactly: there is no trimming and case matters, so " date" or "Date"
        // gives null.
        if (id.equals("date"))
            return new SimpleDateFormatter(DateFormat.getDateInstance());
        if (id.equals("time"))
            return new SimpleDateFormatter(DateFormat.getTimeInstance());
        if (id.equals("datetime"))
            return new SimpleDateFormatter(DateFormat.getDateTimeInstance());

        return null;
    }
} // DefaultLocaleFormat
