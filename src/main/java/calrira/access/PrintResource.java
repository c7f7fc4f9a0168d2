/*
 * Singleton resource named Print that PolicyChecker tests with EXEC before printing is allowed.
 */
package calrira.access;

public class PrintResource extends AbstractNode implements Resource {
    public static final String NAME = "Print";

    public static final PrintResource INSTANCE =
        new PrintResource();

    private PrintResource() {
        super(NAME);
    }
}
