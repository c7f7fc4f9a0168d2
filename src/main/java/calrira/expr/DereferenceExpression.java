package calrira.expr;

import calrira.errors.NotAnIntegerException;
import calrira.interval.NumericValue;
import calrira.interval.RealValue;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/** An operator that takes two arguments and dereferences the object
    on the left side by the value on the right side.  The left side may
    be a list expression or a hash table.
 */
public class DereferenceExpression extends NonTerminalExpression implements AssignableExpression, ExpressionFormatter {

    public static final String DEREFERENCE_NAME = "Dereference";

    public DereferenceExpression(Expression left, Expression right) {
        super(2);
        addChild(left);
        addChild(right);
    }

    /**
     * Both children are evaluated, left first. A list is indexed only by a dimensionless number
     * for which isInteger() holds.
     */
    public Expression evaluate(Environment env) throws ExpressionException {
        Expression leftValue = getArg(0).evaluate(env);
        Expression rightValue = getArg(1).evaluate(env);
        if (leftValue instanceof ArrayExpression2  && rightValue instanceof UnitValue) {
            Quantity2 rightQ = ((UnitValue) rightValue).getUnit2();
            if (UnitMath2.isDimensionless(rightQ)) {
                // We have a list and a dimensionless right-hand side
                RealValue v = rightQ.getNumber();
                if (v.isInteger()) {
                    // The right-hand side has a void value that we can convert to an integer
                    try {
                        int index = ((NumericValue) v).toInt();
                        Expression result = leftValue.getArg(index);
                        return result;
                    } catch (NotAnIntegerException niee) {
                        // Only NotAnIntegerException is translated here; any failure from getArg
                        // itself propagates unchanged.
                        throw new ArgumentException("Dereference operator: Index is out of range: "
                                + v.toString(), this);
                    }
                }
            }
        }
        if (leftValue instanceof DictionaryExpression) {
            if (rightValue instanceof Validatable) {
                Expression value = ((DictionaryExpression) leftValue).get((Validatable) rightValue);
                // A missing dictionary key yields UndefinedExpression rather than an error.
                if (value == null)
                    return UndefinedExpression.INSTANCE;
                else
                    return value;
            } else {
                throw new UnsupportedComparisonException("Right-hand side ("
                + env.formatExpression(rightValue) + ") is not hashable (1)",
                rightValue);
            }
        }

        // Any other combination returns the expression itself with unevaluated children, so it
        // stays symbolic. This includes a non-container left side, an unusable index, or a number
        // with dimensions.
        return this; // We didn't dereference anything, so return whole expression
    }

    public boolean isConstant() {
        return false;
    }


    /** Return the actual target expression for a reference that
        is being assigned to or being retrieved.
	@param applyIndex if true, then apply the index.  If false,
	  only return the target expression for dereferences and let
	  assign handle the actual indexing.
	*/
    private Expression resolveReference(Environment env, boolean applyIndex)
         throws ExpressionException {
        // Finds the container named by the left side. The left side must be a symbol or a nested
        // dereference; anything else leaves targetList null. A nested dereference applies its own
        // index, so a@i@j reaches the inner element.
        Expression leftChild = getArg(0);
        Expression targetList = null;
        if (leftChild instanceof SymbolExpression) {
            String symbolName = ((SymbolExpression) leftChild).getSymbolName();
            Accumulator result = env.lookup(symbolName, false);
            if (result == null) {
                throw new ArgumentException("In expression '"
                     + env.formatExpression(this) + "' the symbol '"
                     + env.formatExpression(leftChild, false) + "' is undefined.",
                    this);
            } else {
                Expression expr = result.result();
                targetList = expr;
            }
        } else if (leftChild instanceof DereferenceExpression) {
            targetList = ((DereferenceExpression) leftChild).resolveReference(env, true);
        }

	// With applyIndex false, only the container is returned and assign does the indexing itself.
	if (!applyIndex) {
	    return targetList;
	}

        if (targetList instanceof ArrayExpression2) {
            Expression rightValue = getArg(1).evaluate(env);

            if (rightValue instanceof UnitValue) {
                Quantity2 rightQ = ((UnitValue) rightValue).getUnit2();
                if (UnitMath2.isDimensionless(rightQ)) {
                    // We have a list and a dimensionless right-hand side
                    RealValue v = rightQ.getNumber();
                    if (v.isInteger()) {
                        // The right-hand side has a void value that we can convert to an integer
                        try {
                            int index = ((NumericValue) v).toInt();
                            Expression result = targetList.getArg(index);
                            return result;
                        } catch (NotAnIntegerException niee) {
                            throw new ArgumentException("DereferenceOperator.getReference: Index is out of range: "
                                    + v.toString(), this);
                        }
                    }
                }
            }
        }
        if (targetList instanceof DictionaryExpression) {
            Expression rightValue = getArg(1).evaluate(env);
            if (rightValue instanceof Validatable) {
                Expression value = ((DictionaryExpression) targetList).get((Validatable) rightValue);
                if (value == null)
                    return UndefinedExpression.INSTANCE;
                else
                    return value;
            } else {
                throw new UnsupportedComparisonException("Right-hand side ("
                + env.formatExpression(rightValue) + ") is not hashable (2)",
                rightValue);
            }
        }

        // A null result means no target could be resolved; assign reports it as not assignable.
        return null;
    }

    /**
     * The container is resolved first, and only then is the index evaluated. A list with an
     * unusable index falls through to the dictionary check and then to the final error.
     */
    public void assign(Expression value, Environment env) throws ExpressionException {
        Expression targetList = resolveReference(env, false);
        if (targetList == null)
            throw new AssignmentException("Cannot assign to left-hand side of " +
                env.formatExpression(this), this);

        if (targetList instanceof ArrayExpression2) {
            Expression rightValue = getArg(1).evaluate(env);
            if (rightValue instanceof UnitValue) {
                Quantity2 rightQ = ((UnitValue) rightValue).getUnit2();
                if (UnitMath2.isDimensionless(rightQ)) {
                    // We have a list and a dimensionless right-hand side
                    RealValue v = rightQ.getNumber();
                    if (v.isInteger()) {
                        // The right-hand side has a void value that we can convert to an integer
                        try {
                            int index = ((NumericValue) v).toInt();
	                        ((ArrayExpression2) targetList).setElement(index, value);
                            return;
                        } catch (NotAnIntegerException niee) {
                            throw new ArgumentException("DereferenceOperator.assign: Index is out of range: "
                                    + v.toString() + " in expression " + env.formatExpression(this), this);
                        }
                    }
                }
            }
        }
        if (targetList instanceof DictionaryExpression) {
            Expression rightValue = getArg(1).evaluate(env);
            if (rightValue instanceof Validatable) {
	                ((DictionaryExpression) targetList).put((Validatable) rightValue, value);
            } else {
                throw new UnsupportedComparisonException("Right-hand side ("
                + env.formatExpression(rightValue) + ") is not hashable (3) in " +
                env.formatExpression(this),
                rightValue);
            }
        } else {
            throw new AssignmentException("Cannot assign in " +
                env.formatExpression(this), this);

        }

    }

    /**
     * Two dereferences match when both children match in order.
     */
    public boolean isEquivalent(Expression other, MatchContext c, Environment env, boolean strict) {
        if (this == other) return true;

        if (other instanceof DereferenceExpression)
            return childrenEqual(other, c, env, strict);
        else
            return false;
    }


    public String getTypeName() {
        return DEREFERENCE_NAME;
    }

    // Format the expression for display
    public String format(Environment env, boolean isLiteral) {
        // Displays as left@(right).
        try {
            return env.formatExpression(getArg(0), false) + "@(" + env.formatExpression(getArg(1), false) + ")";
        } catch (ExpressionFailure ef) {
            return "Unexpected InvalidChildException in DereferenceOperator.toString:\n  " +
                ef;
        }
    } // end format

} // end class
