/*
 * A typesafe enumeration whose private constructor limits levels to WARNING and ERROR, compared by
 * identity; toString supplies the text that ErrorLogger prints.
 */
package calrira.errors;

/**
 * How serious a logged error is.
 */
public class ErrorLevel
{
    public static final ErrorLevel WARNING = new ErrorLevel("WARNING");
    public static final ErrorLevel ERROR = new ErrorLevel("ERROR");

    private final String name;

    private ErrorLevel(String name)
    {
        this.name = name;
    }

    public String toString() { return name; }
}
