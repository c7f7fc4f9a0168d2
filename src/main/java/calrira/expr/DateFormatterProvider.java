package calrira.expr;

import calrira.date.JulianDateFormatter;

/**
 * An expression which supplies a date formatter, so that a date may be
 * converted to it with "->".
 */
public interface DateFormatterProvider {

    /**
     * Returns the date formatter.
     */
    public JulianDateFormatter getDateFormatter();
}
