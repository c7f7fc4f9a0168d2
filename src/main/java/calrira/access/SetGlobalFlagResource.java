package calrira.access;

/**
 * Singleton resource named SetGlobalFlag, tested by PolicyChecker with EXEC before global flags
 * may be set.
 */
public class SetGlobalFlagResource extends AbstractNode implements EvalExpression {
    private static final String NAME = "SetGlobalFlag";

    public static final SetGlobalFlagResource INSTANCE = new SetGlobalFlagResource();

    private SetGlobalFlagResource() {
        super(NAME);
    }
}
