package calrira.expr;

/**
 * An expression factory that just returns its argument at makeExpression.
 *
 */
public class IdentityMapper implements ExpressionFactory {

    /**
     * A shared identity mapper expression factory.
     */
    public static final IdentityMapper INSTANCE = new IdentityMapper();

    public Expression passThrough(Validatable expr, Environment env) {
        return expr;

    }

    /**
     * A non-Validatable argument throws ClassCastException at this cast.
     */
    public Expression makeExpression(Object obj, Environment env) {
        // This does not check that the object really is a Validatable.
        return passThrough((Validatable) obj, env);
    }

}
