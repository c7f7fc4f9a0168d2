/*
 * Singleton resource named Use that PolicyChecker tests with EXEC before a file is included.
 */
package calrira.access;

public class UseResource extends AbstractNode implements EvalExpression {
    private static final String NAME = "Use";

    public static final UseResource INSTANCE = new UseResource();

    private UseResource() {
        super(NAME);
    }
}
