/*
 * Singleton resource named GraphicsWindow, which PolicyChecker tests with EXEC before a new
 * graphics window opens.
 */
package calrira.access;

public class GraphicsWindowResource extends AbstractNode implements Resource {
    public static final String NAME = "GraphicsWindow";

    public static final GraphicsWindowResource INSTANCE =
        new GraphicsWindowResource();

    private GraphicsWindowResource() {
        super(NAME);
    }
}
