/*
 * Loads SimpleDateFormat patterns once, from a classpath resource, and then acts as a DateSource
 * that parses date text against them. The constructor fills the formats vector and valueFor only
 * reads it. valueFor is synchronized because the shared SimpleDateFormat instances keep mutable
 * state while parsing. The first pattern that consumes the whole trimmed text wins, so the order
 * of lines in the file decides between readings of ambiguous text.
 */
package calrira.date;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/** The date input syntax: a DateSource that reads the text of a date
 *  literal with the date formats of /data/dateformats.txt.
 */
public class JulianDateParser implements DateSource
{
    /** The SimpleDateFormats, in the order of the file.
     */
    private Vector formats;

    public JulianDateParser()
    {
        formats = new Vector();
        loadFormats();
    }

    /** Reads the date formats from the classpath, one java.text.SimpleDateFormat
     *  pattern a line, written as a date format literal ###pattern### since the
     *  file is also Calrira source.  Other lines (blank lines, comments) are
     *  skipped.
     */
    private void loadFormats()
    {
        InputStream in = getClass().getResourceAsStream("/data/dateformats.txt");

        // Without the file there are no formats, and no text parses as a date.
        if (in == null)
            return;

        BufferedReader f = new BufferedReader(new InputStreamReader(in));
        try
        {
            String line;
            while ((line = f.readLine()) != null)
            {
                line = line.trim();
                // A line needs at least one pattern character between the markers. For example
                // "###yyyy###" (10 characters) is kept, while "######" (6 characters) is skipped.
                if (line.length() <= 6 || !line.startsWith("###") || !line.endsWith("###"))
                    continue;
                // Removes the three marker characters at each end, leaving the raw pattern, so
                // "###yyyy###" becomes "yyyy".
                line = line.substring(3, line.length() - 3);

                try
                {
                    formats.addElement(new SimpleDateFormat(line));
                } catch (IllegalArgumentException iae)
                {
                    // A bad pattern is reported and skipped, so one bad line does not stop the
                    // following lines from loading.
                    System.err.println("JulianDateParser:  Bad date format \"" + line + "\": " +
                        iae.getMessage());
                }
            }
        } catch (IOException ioe)
        {
            // A read failure keeps whatever formats were loaded before it.
            System.err.println("JulianDateParser:  Error reading date formats:\n " + ioe);
        } finally
        {
            try
            {
                // Closing the BufferedReader also closes the underlying resource stream; a failure
                // while closing is ignored.
                f.close();
            } catch (IOException ignore) { }
        }
    }

    public String getName()
    {
        return "JulianDateParser";
    }

    /** Tries the formats in order and returns the date of the first one that
     *  reads the whole text, or null if none does.
     */
    public synchronized JulianDate valueFor(String id)
    {
        String text = id.trim();
        int count = formats.size();

        for (int i=0; i<count; i++)
        {
            SimpleDateFormat format = (SimpleDateFormat) formats.elementAt(i);
            // A fresh ParsePosition for each format, so every attempt starts at index 0 rather
            // than where the previous one stopped.
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);

            // Requiring the index to reach text.length() rejects partial matches. Text whose date
            // part matches but is followed by extra characters stops short of the end and is not
            // accepted.
            if (date != null && pos.getIndex() == text.length())
                return new CalendarDate(date);
        }

        return null;
    }
} // JulianDateParser
