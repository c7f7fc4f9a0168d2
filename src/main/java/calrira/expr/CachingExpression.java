package calrira.expr;

/**
 *  An expression which caches its value.  Classes which extend this class
 *  must use addChild, setChild, or insertChild to invalidate the cache.
 *
 */


public abstract class CachingExpression extends NonTerminalExpression
                                        implements OperatorExpression {

    /**
     *  Values for the constState field.  Whether the state has yet to be
     *  determined (because the children haven't been filled in yet)
     */
    private static final byte STATE_UNKNOWN = 0;

    /**
     *  Values for the constState field.  Whether this expression is not
     *  constant.
     */
    private static final byte STATE_NOT_CONSTANT = 1;

    /**
     *  Values for the constState field.  Whether this expression is constant.
     */
    private static final byte STATE_CONSTANT = 2;

    /**
     *  The cached state of this node.
     */
    private byte constState = STATE_UNKNOWN;

    /**
     *  The cached value of this expression.  This will be reset to null
     *  when addChild, setChild, or insertChild are called.
     */
    private Expression cachedValue = null;

    public CachingExpression(int nChildren) {
        super(nChildren);
    }

    /**
     * Appends the specified child to the child list.
     * @param expr the child to append to this object's child list.
     */
    public void addChild(Expression expr) {
        super.addChild(expr);
        // Any change to the children invalidates both the cached value and the cached constness.
        clearCache();
    }


    /**
     * Sets the child at the given offset in the function argument list
     * to the specified value.
     *
     * @param i the offset in the argument list to set
     * @param newExpr the new value of the given offset in the argument list.
     */
    protected void setChild(int i, Expression newExpr) {
        super.setChild(i, newExpr);
        clearCache();
    }

    protected void insertChild(int i, Expression newExpr) {
        super.insertChild(i, newExpr);
        clearCache();
    }


    protected void clearCache() {
        cachedValue = null;
        constState = STATE_UNKNOWN;
    }


    public Expression evaluate(Environment env) throws ExpressionException {
        // A cached value is reused only for constant expressions. Anything else is recomputed on
        // every call.
        if (constState == STATE_CONSTANT && cachedValue != null) {
            return cachedValue;
        } else {
            cachedValue = computeValue(env);

            // Constness is determined after the first computation, once the children are known to
            // be present.
            if (constState == STATE_UNKNOWN) {
                computeConstness();
            }
            return cachedValue;
        }
    }

    protected abstract Expression computeValue(Environment env)
    throws ExpressionException;

    private void computeConstness() {
        if (constState != STATE_UNKNOWN)
            return;

        int num = getArgCount();

        try {
            for (int fI = 0; fI < num; ++fI) {
                Expression child = getArg(fI);

                // A missing child makes the whole expression non-constant.
                if (child == null || !child.isConstant()) {
                    constState = STATE_NOT_CONSTANT;
                    return;
                }
            }
            constState = STATE_CONSTANT;
        } catch (ExpressionFailure ife) {
            // On failure the state stays unknown, so constness is tried again on the next call.
            System.out.println(ife);
        }
    }


    public boolean isConstant() {
        if (constState == STATE_UNKNOWN) {
            computeConstness();
        }
        if (constState == STATE_CONSTANT) {
            return true;
        }
        return false;
    }
}
