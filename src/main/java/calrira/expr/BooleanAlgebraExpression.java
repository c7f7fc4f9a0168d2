/*
 * Evaluates the logical operators AND, OR, XOR, NOT, NOR, NAND and IMPLIES over a list of child
 * expressions, supplying computeValue for CachingExpression. createFromList builds the node and
 * splices in nested children that use the same variadic operator. computeValue seeds a starting
 * value for the operator, then evaluates children in order and returns as soon as the result is
 * decided. isEquivalent requires the identical operator object and ignores child order when the
 * operator is associative.
 */
package calrira.expr;

import calrira.rule.MatchContext;

public class BooleanAlgebraExpression extends CachingExpression implements Operator {

    /**
     * computeValue dispatches on operator.getType() compared against these values.
     */
    public static final int AND = 1;
    public static final int OR = 2;
    public static final int XOR = 3;
    public static final int NOT = 4;
    public static final int NOR = 5;
    public static final int NAND = 6;
    public static final int IMPLIES = 7;

    private LogicalOperator operator;

    /**
     * Creates an empty node sized for initialSize children; createFromList then adds them.
     */
    private BooleanAlgebraExpression(LogicalOperator operator, int initialSize) {
        super(initialSize);
        this.operator = operator;
    }

    /**
     * Adds both operands as children directly, without the flattening that createFromList applies.
     */
    private BooleanAlgebraExpression(Expression left, Expression right, LogicalOperator type) {
        super(2);
        addChild(left);
        addChild(right);
        this.operator = type;
    }

    /**
     * Puts the two operands in a temporary list so they pass through the same flattening as
     * createFromList.
     */
    public static BooleanAlgebraExpression createBinary(Expression left, Expression right, LogicalOperator type, Environment env) throws ExpressionFailure {
        ArrayExpression tmp = new ArrayExpression(2);
        tmp.add(left);
        tmp.add(right);

        return BooleanAlgebraExpression.createFromList(type, tmp, env);
    }

    public static BooleanAlgebraExpression createFromList(LogicalOperator operator, ArrayExpression2 list, Environment env) throws ExpressionFailure {
        int len = list.getArgCount();
        BooleanAlgebraExpression baexpr = new BooleanAlgebraExpression(operator, len);
        // A negative arity marks a variadic operator, and only then is a child with the same
        // operator spliced in one level deep. With AND, the list [a, AND(b, c)] gives the children
        // a, b, c; a fixed-arity operator keeps the nested node as a single child.
        int arity = operator.getArity();
        for (int i = 0; i < len; i++) {
            Expression elem = list.getArg(i);
            // Operators are compared by identity, not with equals.
            if (elem instanceof BooleanAlgebraExpression
                && operator == (((BooleanAlgebraExpression) elem).getOperator())
                && arity < 0) {
                    // then simplify
                    int elemLen = elem.getArgCount();
                    for (int j = 0; j < elemLen; j++) {
                        baexpr.addChild(elem.getArg(j));
                    }
                } else {
                    baexpr.addChild(elem);
                }
        }


        return baexpr;
    }

    /**
     * Builds a NOT node around a single child.
     */
    public BooleanAlgebraExpression(Expression child) {
        super(1);
        addChild(child);
        operator = LogicalOperator.NOT;
    }

    protected Expression computeValue(Environment env)
         throws ExpressionException {
        boolean val = false;

        int len = getArgCount();
        int type = operator.getType();

        try {
            // AND and NOR start from true, and OR, XOR and NAND start from false. An AND or NOR
            // with no children therefore yields TRUE, while OR, XOR, NAND, NOT or IMPLIES with
            // none yields FALSE.
            switch (type) {
                case AND:
                case NOR:
                    val = true;
                    break;

                case OR:
                case XOR:
                case NAND:
                    val = false;
                    break;

                case NOT:
                case IMPLIES:
                    break;

                default:
                    env.printWarning("BooleanAlgebraExpression:  Unhandled type in first case: " +
                        operator.getName());
                    break;
            }

            for (int i = 0; i < len; i++) {
                // A child is evaluated only when the loop reaches it, so an early return skips
                // evaluating the children after it.
                boolean childValue = ConditionEvaluator.isConditionTrue(env, getArg(i).evaluate(env));

                switch (type) {
                    case AND:
                        if (childValue == false)
                            return BooleanExpression.FALSE;
                        break;

                    // NOR returns FALSE at the first true child; if no child is true, val keeps
                    // its starting true. NAND mirrors this, returning TRUE at the first false
                    // child.
                    case NOR:
                        if (childValue == true)
                            return BooleanExpression.FALSE;
                        break;

                    case OR:
                        if (childValue == true)
                            return BooleanExpression.TRUE;
                        break;

                    case NAND:
                        if (childValue == false)
                            return BooleanExpression.TRUE;
                        break;

                    // IMPLIES reads only the first two children. A false first child gives TRUE;
                    // otherwise the second child's value is the result. With a single true child,
                    // the loop ends and val is still false.
                    case IMPLIES:
                        if (i == 0) {
                            if (childValue == false)
                                return BooleanExpression.TRUE;
                        } else if (i == 1) {
                            return BooleanExpression.valueOf(childValue);
                        } else {
                            env.printWarning("Fell through IMPLIES.");
                        }
                        break;

                    case NOT:
                        // Ignore all arguments but the first.
                        return BooleanExpression.valueOf(!childValue);

                    // XOR accumulates parity, so it is true when an odd number of children are
                    // true; for example, true, true, true gives true.
                    case XOR:
                        val = val ^ childValue;
                        break;

                    default:
                        throw new ArgumentException("BooleanAlgebraExpression: unimplemented comparison type "
                                + operator, this);
                }
            }

            return BooleanExpression.valueOf(val);
        } catch (UnsupportedComparisonException uce) {
            throw new ArgumentException("BooleanAlgebraException: arguments must be boolean: " + uce, this);
        }
    }

    public boolean isEquivalent(Expression other, MatchContext c,
        Environment env, boolean strict) {

        if (this == other) return true;

        if (other instanceof BooleanAlgebraExpression) {
            BooleanAlgebraExpression ba = (BooleanAlgebraExpression) other;

            // If operators are not the same, no match.
            if (operator != ba.operator) {
                return false;
            } else if (operator.isAssociative()) {
                return childrenEqualPermuted(other, c, env, strict);
            } else {
                return childrenEqual(other, c, env, strict);
            }
        } else {
            return false;
        }
    } // end isEquivalent


    // Expression API

    public int getOperatorType() {
        return operator.getType();
    }

    public String getTypeName() {
        return operator.getName();
    }

    // Operator API

    public LogicalOperator getOperator() {
        return operator;
    }

    public String getDisplayName() {
        return operator.getName();
    }

    public String getSymbol() {
        return operator.getSymbol();
    }

    public int getPrecedence() {
        return operator.getPrecedence();
    }

    public int getAssociativity() {
        return operator.getAssociativity();
    }

}
