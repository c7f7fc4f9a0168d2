/*
 * Evaluates a binary comparison node: both children are evaluated, compare picks a rule from the
 * runtime types of the two values, and the three-way result becomes a boolean through the node's
 * ComparisonType. Caching comes from CachingExpression, so once both children report constant the
 * boolean is computed once and reused. Unit quantities and dates can be intervals; when they
 * overlap, the ComparisonType decides whether to return a fixed answer or raise an error. Other
 * type pairs support only the operators their branch handles, and anything else ends in
 * UnsupportedComparisonException.
 */
package calrira.expr;

import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RealValue;
import calrira.rule.MatchContext;
import calrira.errors.ConformanceException;
import calrira.errors.NotRealException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 *  A class that represents a boolean comparison between two types of values.
 *
 */

public class ComparisonExpression extends CachingExpression implements Operator {

    /**
     *  The operator that specifies the comparison type we are doing.
     */
    private ComparisonType comparisonType;

    /**
     *  Fully initializes a ComparisonExpression.
     *
     *  @param type the ComparisonType representing the operator for this
     *  comparison.
     */
    public ComparisonExpression(ComparisonType type) {
        // Two child slots: argument 0 is the left operand, argument 1 the right.
        super(2);
        // The type is one of the static ComparisonType instances, whose constructors are private,
        // so isEquivalent can compare it by reference.
        comparisonType = type;
    }

    protected Expression computeValue(Environment env)
    throws ExpressionException {
        // Left is evaluated before right, and an exception from either stops the comparison;
        // CachingExpression.evaluate reuses this result only when both children are constant.
        return BooleanExpression.valueOf
        (compare(getArg(0).evaluate(env), getArg(1).evaluate(env), this.comparisonType, env));
    }

    /**
     * Compares two evaluated expressions using the given comparison type.
     *
     * @param left left argument for comparison
     * @param right right argument
     * @param op operation to perform.
     * @param env the environment used to describe the arguments in errors.
     * @throws UnsupportedComparisonException for unsupported argument
     * types.
     */
    public static boolean compare(Expression left, Expression right,
                                  ComparisonType op,
                                  Environment env) throws ExpressionException {
        // Branch order matters: a value that is both a UnitValue and a Truthable takes this unit
        // path and gets full ordering rather than a truth comparison.
        if (left instanceof UnitValue && right instanceof UnitValue) {
            Quantity2 leftQ = ((UnitValue) left).getUnit2();
            Quantity2 rightQ = ((UnitValue) right).getUnit2();

            int compareResult;
            try {
                // UnitMath2.compare yields the three-way result for quantities that do not
                // overlap; overlap, non-conformal units, non-real values and other numeric
                // failures arrive as the exceptions handled below.
                compareResult = UnitMath2.compare(leftQ, rightQ);
            } catch (IntervalOverlapException ive) {
                // The overlap answer comes from the type: CEQ and the other C operators return
                // false, PEQ and the other P operators return true, and plain operators such as <
                // raise an error.
                if (op.handlesOverlap()) {
                    return op.getOverlapResult();
                } else {
                    throw new ArgumentException("Comparison expression: Using operator "
                            + op.getSymbol() + " to compare intervals "
                            + env.describe(left) + " and "
                            + env.describe(right) + ".\n"
                            + "  This operator is only defined if there is no overlap between intervals.\n"
                            + "  Please modify your program to use interval-aware comparison operators.",
                            left);
                }
            } catch (ConformanceException e) {
                // Units that UnitMath2 cannot relate are reported as a units mismatch rather than
                // giving a false result.
                throw new UnitsMismatchException("ComparisonExpression.units not conformal: "
                                                 + env.format(left) + ", " + env.format(right), left);
            } catch (NotRealException nce) {
                // The complex equality test is a special case.
                if (op == ComparisonType.EQUAL) {
                    // Under plain == a non-real value is never equal and under plain != always
                    // unequal; every other operator, including CEQ and CNE, raises an error.
                    return false;
                } else if (op == ComparisonType.NOT_EQUAL) {
                    return true;
                }

                throw new ArgumentException("ComparisonExpression:  Cannot compare arguments:\n "
                                            + nce.toString(), left);
            } catch (NumericException ne) {
                throw new ArgumentException("ComparisonExpression:  Cannot compare arguments:\n "
                                            + ne.toString(), left);
            }
            // resultFor maps the three-way result through the type's flags; e.g. LESS_EQUAL is
            // built with less true, equal true and greater false, so 0 gives true and 1 gives
            // false.
            return op.resultFor(compareResult);
        } else if (left instanceof Truthable && right instanceof Truthable) {
            // Compare truthables
            if (op == ComparisonType.EQUAL) {
                // Truth values support only == and !=, comparing isTrue(); ordering operators fall
                // through to the final exception.
                return ((Truthable) left).isTrue() == ((Truthable) right).isTrue();
            } else if (op == ComparisonType.NOT_EQUAL) {
                return ((Truthable) left).isTrue() != ((Truthable) right).isTrue();
            }

        } else if (left instanceof DateValueExpression && right instanceof DateValueExpression) {
            // Dates compare by their Julian values, so the same overlap rules apply to date
            // intervals; this error message omits the operands.
            RealValue leftV = ((DateValueExpression) left).getDate().getJulian();
            RealValue rightV = ((DateValueExpression) right).getDate().getJulian();

            int compareResult;
            try {
                compareResult = NumericMath.compare(leftV, rightV);
            } catch (IntervalOverlapException e) {
                if (op.handlesOverlap()) {
                    return op.getOverlapResult();
                } else {
                    throw new ArgumentException("Comparison expression: Using operator "
                                                + op.getSymbol() + " to compare intervals.  This operator is only defined if there is no overlap between intervals.  Please modify your program to use interval-aware comparison operators.",
                                                left);
                }
            } catch (NumericException ne) {

                throw new ArgumentException("ComparisonExpression:  Cannot compare arguments:\n "
                                            + ne.toString(), left);
            }
            return op.resultFor(compareResult);
        } else if (left instanceof StringExpression && right instanceof StringExpression) {
            // Compare classes
            int compareResult = ((StringExpression) left).getValue().compareTo(((StringExpression) right).getValue());

            // String.compareTo may return any int, e.g. "a" against "c" gives -2, but resultFor
            // accepts only -1, 0 and 1, so the value is clamped to its sign; strings thus order by
            // UTF-16 code units.
            if (compareResult < 0)
                compareResult = -1;
            else if (compareResult > 0)
                compareResult = 1;

            return op.resultFor(compareResult);
        } else if (left instanceof SetExpression2 && right instanceof SetExpression2) {
            // Compare sets
            if (op == ComparisonType.EQUAL) {
                // Sets support only equality, decided by membership through SetUtils.setsEqual, so
                // element order does not matter.
                return SetUtils.setsEqual((SetExpression2) left, (SetExpression2) right);
            } else if (op == ComparisonType.NOT_EQUAL) {
                return !SetUtils.setsEqual((SetExpression2) left, (SetExpression2) right);
            }
        } else if (left instanceof UndefinedExpression && right instanceof UndefinedExpression) {
            // Compare undefined expressions
            if (op == ComparisonType.EQUAL) {
                // Two undefined values count as equal to each other.
                return true;
            } else if (op == ComparisonType.NOT_EQUAL) {
                return false;
            }
        } else {
            // Fallback case for all other types.
            if (op == ComparisonType.EQUAL) {
                // Remaining pairs, including mixed types such as a string against a set, use Java
                // equals for == and != only.
                return left.equals(right);
            } else if (op == ComparisonType.NOT_EQUAL) {
                return !left.equals(right);
            }
        }

        // Reached by any ordering operator on truth values, sets, undefined values or unrelated
        // types; the message names both operands and their Java classes.
        throw new UnsupportedComparisonException("Unsupported type in comparison ( "
                + op.getSymbol() + " ): \n"
                + "Left is:  " + env.describe(left) + " (" + left.getClass().getName() + ")\n"
                + "Right is: " + env.describe(right) + " (" + right.getClass().getName() + ")",
                left);
    }

    public boolean isEquivalent(Expression oth, MatchContext mc,
                                Environment env,
                                boolean ensureSameOrdering) {
        // Equivalent when the other node is also a comparison with the same operator and children
        // that match under the given context.
        if (this == oth)
            return true;
        if (oth instanceof ComparisonExpression) {
            ComparisonExpression comp = (ComparisonExpression) oth;
            return comparisonType == comp.comparisonType
                   && childrenEqual(oth, mc, env, ensureSameOrdering);
        } else {
            return false;
        }

    }

    public String getTypeName() {
        return comparisonType.getSymbol();
    }

    public String getSymbol() {
        // Padded with spaces for printing between the operands, e.g. " <= ".
        return " " + comparisonType.getSymbol() + " ";
    }

    public int getPrecedence() {
        // Every comparison node uses precedence 300, whatever its operator.
        return 300;
    }

    public int getAssociativity() {
        return -1;
    }

}
