package calrira.expr;

/**
 * An expression which represents an enumerating loop, such as Java's
 * <CODE>for each</CODE> statement.
 *
 * Children:
 *    1) body Expression
 *    2) enumerable Expression
 */
public class ForLoop extends NonTerminalExpression {
    /** The keyword to uniquely identify this expression for Calrira */
    public static final String KEYWORD_FOR = "for";

    /**
     * Single-variable loops hold exactly one name. The list form keeps the names in declaration
     * order, and they are matched by position to each element's items.
     */
    private String[] loopVariables;
    /**
     * This is set by the constructor, not by the number of names, so a one-name list still takes
     * the multi-variable path.
     */
    private boolean multiVariable;
    /**
     * Null for an unlabeled loop. Then only unlabeled breaks end this loop, and labeled ones
     * always propagate.
     */
    private String breakLabel;

    public ForLoop(String variable, Expression enumerable, Expression body,
                   String breakLabel) {
        super(2);

        addChild(body);
        addChild(enumerable);
        loopVariables = new String[1];
        loopVariables[0] = variable;
        multiVariable = false;
        this.breakLabel = breakLabel;
    }

    public ForLoop(ArrayExpression2 variables, Expression enumerable,
                   Expression body, String breakLabel) {
        super(2);

        addChild(body);
        addChild(enumerable);
        this.breakLabel = breakLabel;
        multiVariable = true;

        int vcount = variables.getArgCount();
        loopVariables = new String[vcount];

        try {
            for (int i=0; i<vcount; i++) {
                Expression elem = variables.getArg(i);
                if (elem instanceof SymbolExpression) {
                    loopVariables[i] = ((SymbolExpression) elem).getName();
                } else
                    System.out.println("ForLoop:  argument not a symbol");
            }
        } catch (ExpressionFailure e) {
            System.out.println("ForLoop:  Unexpected child count.");
        }
    }

    public Expression evaluate(Environment env) throws ExpressionException {
        // Child 1 is the enumerable and child 0 is the body, in the order the constructors add
        // them.
        Expression enumExpr = getArg(1).evaluate(env);
        // An undefined enumerable yields void without pushing a frame or running the body.
        if (enumExpr == UndefinedExpression.INSTANCE)
            return VoidExpression.INSTANCE;

        if (!(enumExpr instanceof EnumerableExpression))
            throw new ArgumentException("ForLoop:  not a EnumeratingExpression: " +
                                         env.format(enumExpr), this);

        EnumerableExpression enumerable = (EnumerableExpression) enumExpr;

        Expression body;
        Expression element;
        Enumerator e = enumerable.enumerate(env);
        body      = getArg(0);

        // evaluateSingle releases the enumerator itself, so this path must return before the try
        // below.
        if (!multiVariable)
            return evaluateSingle(env, e, body);  // Use simpler evaluation

        // We're dealing with multiple variables.  Each time through the
        // loop, we need to iterate each of the variables.

        int varCount = loopVariables.length;
        Accumulator[] dict;
        dict = null;
        if (varCount > 0)
            dict = new Accumulator[varCount];

        int i;

        // Push an extra frame which holds the loop variables for the whole
        // loop.
        env.pushFrame(new ContextFrame(), false);

        // The finally below pops this frame and releases the enumerator on every exit: normal end,
        // break return or exception.
        try {
            // Define loop variables as local once, outside loop.
            for (i=0; i<varCount; i++)
                dict[i] = env.defineValue(loopVariables[i], UndefinedExpression.INSTANCE);

            while (true) {
                // nextMatch returns null once the elements are exhausted.
                element = e.nextMatch(env);
                if (element == null)
                    break;

                // For example, element [1, 2] with names a, b, c gives a=1, b=2, c=undefined.
                // Items past the last name are dropped.
                if (element instanceof ArrayExpression2) {
                    ArrayExpression2 arr = (ArrayExpression2) element;
                    int vcount = arr.getArgCount();
                    for (i=0; i<varCount; i++) {
                        // Define loop variables with foreach values
                        if (i < vcount)
                            dict[i].accept( arr.getArg(i) );
                        else
                            // Assign undefined if there are more vars than
                            // values.
                            dict[i].accept(UndefinedExpression.INSTANCE);
                    }
                } else {
                    // If we're assigning a single values to an array of
                    // variables, assign the single expression to the first
                    // variable, and the rest to undefined.

                    dict[0].accept(element);
                    for (i=1; i<varCount; i++)
                        dict[i].accept(UndefinedExpression.INSTANCE);
                }

                // A next is swallowed here, so the loop moves on to the following element.
                try {
                    body.evaluate(env);
                }
                catch (NextOutsideLoopException ex) {
                    // ignore
                }
                catch (BreakException ex) {
                    // Break can contain a label.  If so, we might
                    // break outside of our own loop.

                    String l = ex.getLabel();

                    if (l != null) {
                        if (l.equals(breakLabel))
                            return VoidExpression.INSTANCE;
                        else
                            throw ex;
                        // Rethrow the exception if it has a label that we don't match.
                    } else
                        // Unlabeled break -- it must be for our loop.
                        return VoidExpression.INSTANCE;
                }
            }
        }
        finally {
            env.popFrame();
            if (e != null) {
                e.release();
                e = null;
            }
            dict = null;
        }

        return VoidExpression.INSTANCE;
    }

    /**
     * This is the optimized implementation of evaluate for when there is
     * only a single loop variable.  If there are multiple variables, don't
     * call this.
     */
    private Expression evaluateSingle(Environment env, Enumerator e,
                                     Expression body) throws ExpressionException {
        Expression element;

        // Push an extra frame around the for loop which holds the loop
        // variable.
        env.pushFrame(new ContextFrame(), false);

        try {
            Accumulator dvalue = null;

            // Define loop variable as local once, outside loop.
            dvalue = env.defineValue(loopVariables[0],
                                     UndefinedExpression.INSTANCE);

            while (true) {
                element = e.nextMatch(env);
                if (element == null)
                    break;

                // The accumulator defined once before the loop is overwritten on each pass, so the
                // body sees the same variable for every element.
                dvalue.accept(element);

                try {
                    body.evaluate(env);
                }
                catch (NextOutsideLoopException ex) {
                    // ignore continue
                }
                catch (BreakException ex) {
                    String l = ex.getLabel();

                    if (l != null) {
                        if (l.equals(breakLabel))
                            return VoidExpression.INSTANCE;
                        else
                            throw ex;
                        // Rethrow the exception if it has a label that we don't match.
                    } else
                        return VoidExpression.INSTANCE;
                }
            }
        } finally {
            env.popFrame();
            if (e != null) {
                e.release();
                e = null;
            }
        }

        return VoidExpression.INSTANCE;
    }

    /** Return false, since ForLoop has side effects and is time-dependent. */
    public boolean isConstant() {
        return false;
    }

    /**
     * Two ForLoop objects are equivalent if they are the same object.
     */
    public boolean isEquivalent(Expression e, calrira.rule.MatchContext matchContext,
                                Environment env, boolean allowDifferentUnitNotation) {
        // Identity only, so two loops with identical text are never equivalent.
        return (this == e);
    }

    public String getTypeName() {
        return KEYWORD_FOR;
    }

}
