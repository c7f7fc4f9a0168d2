/*
 * Singleton resource named TransformationRule that PolicyChecker tests with WRITE before a
 * transformation rule is created.
 */
package calrira.access;

public class TransformationRuleResource extends AbstractNode implements Resource {
    public static final String NAME = "TransformationRule";

    public static final TransformationRuleResource INSTANCE =
        new TransformationRuleResource();

    private TransformationRuleResource() {
        super(NAME);
    }
}
