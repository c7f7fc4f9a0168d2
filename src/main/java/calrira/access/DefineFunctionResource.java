/*
 * Singleton resource named DefineFunction, which PolicyChecker tests with EXEC before functions
 * may be defined.
 */
package calrira.access;

public class DefineFunctionResource extends AbstractNode implements EvalExpression {
    private static final String NAME = "DefineFunction";

    public static final DefineFunctionResource INSTANCE =
        new DefineFunctionResource();

    private DefineFunctionResource() {
        super(NAME);
    }
}
