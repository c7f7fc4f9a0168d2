/*
 * Singleton resource named TransformExpression that PolicyChecker tests with EXEC before an
 * expression is transformed.
 */
package calrira.access;

public class TransformExpressionResource extends AbstractNode implements Resource {
    public static final String NAME = "TransformExpression";

    public static final TransformExpressionResource INSTANCE =
        new TransformExpressionResource();

    private TransformExpressionResource() {
        super(NAME);
    }
}
