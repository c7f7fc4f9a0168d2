/*
 * A typesafe enumeration whose private constructor makes GENERAL the only category; toString
 * supplies its name for log lines.
 */
package calrira.errors;

/**
 * What part of the program a logged error concerns.
 */
public class ErrorCategory
{
    public static final ErrorCategory GENERAL = new ErrorCategory("GENERAL");

    private final String name;

    private ErrorCategory(String name)
    {
        this.name = name;
    }

    public String toString() { return name; }
}
