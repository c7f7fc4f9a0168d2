/*
 * Writes one line to standard error built from the toString of level and category, for example:
 * WARNING (GENERAL) in Parser: message.
 */
package calrira.errors;

/**
 * Reports internal errors and warnings to standard error.
 */
public class ErrorLogger
{
    public static void report(String where, ErrorLevel level, ErrorCategory category, String message)
    {
        System.err.println(level + " (" + category + ") in " + where + ": " + message);
    }
}
