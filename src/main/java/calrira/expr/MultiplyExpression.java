package calrira.expr;

import calrira.date.JulianDate;
import calrira.date.SimpleJulianDate;
import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;
import calrira.function.BuiltinFunctions;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.interval.NumericValue;
import calrira.interval.RationalNumber;
import calrira.interval.SmallInteger;
import calrira.rule.MatchContext;
import calrira.rule.ScopedMatchContext;
import calrira.rule.SymbolicUtils;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 * Multiplies two or more arguments.
 */

public class MultiplyExpression extends CachingExpression implements Operator {
	
	/**
	 * This records how many elements of the array are already flattened when
	 * multiplying.
	 */
	private int flattenedCount = 0;


	/**
	 * Returns the negation of o, that is, o * -1.
	 */
	public static Expression tryMultiply(Expression o, Environment env) throws NumericException, ExpressionFailure, ConformanceException
	{
		// Unit values are negated directly through UnitMath2; any other expression becomes the
		// product -1 * o so that combineProduct can simplify it.
		Expression q;
		if (o instanceof UnitValue) {
			q = UnitExpression.of(UnitMath2.negate(((UnitValue)o).getUnit2()));
		} else {
			q = multiply(NumericExpression.NEG_ONE, o, env);
		}
		return q;
	}


	/**
	 * Divide x by y.  If both are integers, the result is a rational number
	 * (or an integer); otherwise x is multiplied by the reciprocal of y.
	 * 
	 * @param x the dividend
	 * @param y the divisor
	 * @return x / y
	 */
	public static Expression multiplyOrFallback(Expression x, Expression y, Environment env)
		throws NumericException, ExpressionFailure, ConformanceException
	{
		// Declared outside the try so that the second block can still see x's integer value when
		// only y failed the integer test.
		NumericValue num1 = null;
		try {
			num1 = BuiltinFunctions.asIntegerNumber(x);

			// If we're dividing integers, return the results as a rational
			// number (this will either be rational or an integer.)
			NumericValue num2 = BuiltinFunctions.asIntegerNumber(y);
			// Two integers give an exact rational result. For example, 6 and 4 give 3/2, and 6 and
			// 3 give 2.
			Expression quotient = NumericExpression.fromValue(RationalNumber.fromNumbers(num1, num2));

			return quotient;
		} catch (NotAnIntegerException nai) {
		}

		try {
			// Reached when x is an integer but y is not. In that case 1 / y is just the reciprocal
			// of y, so no product with 1 is built.
			if (num1 != null && num1.toInt() == 1) {
				return PowerExpression.reciprocal(y, env);
			}
		} catch (NotAnIntegerException nai) {
		}

		// General case: x * y^-1. combineProduct may merge this with powers of the same base
		// inside x.
		return multiply(x, PowerExpression.reciprocal(y, env), env);
	}



	/**
	 * Two-argument form of combineProduct. A nested product in either argument is flattened there.
	 */
	public static final Expression multiply(Expression a, Expression b,
		Environment env)
		throws	ExpressionFailure, NumericException, ConformanceException {

		ArrayExpression x = new ArrayExpression(2);
		x.add(a);
		x.add(b);

		return combineProduct(x, env);
	}


	/**
	 * Builds the simplified product of a's arguments. Unit values, including those inside nested
	 * products, are folded into one Quantity2. The other terms are sorted, and adjacent equal
	 * bases are merged into powers. A single argument is returned unchanged. When a unit remains
	 * in a new product, it is always the first child.
	 */
	public static final Expression combineProduct(ArrayExpression2 a,
		Environment env) 
		throws	ExpressionFailure, NumericException, ConformanceException {

		int i, j;
		int count = a.getArgCount();

		// This will store the non-units.
		ArrayExpression nonUnits = null;
		
		// Combined unit
		Quantity2 totalUnit = null;

		if (count == 1) {
			return a.getArg(0);
		}

		for (i = 0; i < count; i++)
		{
			Expression arg = a.getArg(i);

			// Nested products are flattened first. Their children are then spread one level into
			// the same unit and non-unit collections, instead of being kept as a single factor.
			if (arg instanceof MultiplyExpression) {
				MultiplyExpression m = (MultiplyExpression) arg;
				m.flattenNestedProducts();

				int numChildren = arg.getArgCount();

				for (j=0; j < numChildren; j++)
				{
					Expression e = arg.getArg(j);

					if (e instanceof UnitValue) {
						if (totalUnit == null) {
							totalUnit = ((UnitValue)e).getUnit2();
						} else {
							totalUnit = UnitMath2.multiply(totalUnit,
								((UnitValue)e).getUnit2());
						}
					} else {
						if (nonUnits == null) {
							nonUnits = new ArrayExpression(1);
						}
						nonUnits.add(e);
					}
				}
			} else if (arg instanceof UnitValue) {
				if (totalUnit == null) {
					totalUnit = ((UnitValue)arg).getUnit2();
				} else {
					totalUnit = UnitMath2.multiply(totalUnit, 
						((UnitValue)arg).getUnit2());
				}
			} else {
				if (nonUnits == null) {
					nonUnits = new ArrayExpression(1);
				}
				nonUnits.add(arg);
			}
		}

		// Handle trivial cases:
		if (totalUnit != null) {
			// Stays -1 when the unit is not an integer, so only an exact integer 1 is dropped as a
			// factor.
			int ati = -1;
			try {
				ati = UnitMath2.toInt(totalUnit);
			} catch (NotAnIntegerException nai) {
				// continue
			}

			if (ati == 1) {
				if (nonUnits == null) {
					// if totalUnit == 1 and no numerics, just return 1.
					return NumericExpression.ONE;
				} else {
					// if totalUnit == 1, just ignore and use numerics
					totalUnit = null;
				}
			}
		}

		if (totalUnit != null) {
			UnitValue totalUnitExpr = UnitExpression.of(totalUnit);
	
			// With no other terms, the unit alone is the product.
			if (nonUnits == null) {
				return totalUnitExpr;
			} else {
				// We have a nonempty set of symbolic items and a unit.
				// If we have only one item left, just multiply the number and
				// the item.
	
				int countNonUnits = nonUnits.getArgCount();
	
				// Sorting puts equal bases next to each other. combineEqualTerms needs this
				// because it only merges adjacent terms.
				if (countNonUnits > 1) {
					SymbolicUtils.sortArguments(nonUnits, env);
					nonUnits = combineEqualTerms(nonUnits, env);
					countNonUnits = nonUnits.getArgCount();
				}
	
				// Combining may leave one term that is itself a unit value. That term is
				// multiplied into totalUnitExpr by a recursive call instead of being wrapped in a
				// new product.
				if (countNonUnits == 1 &&
					nonUnits.getArg(0) instanceof UnitValue)
				{
					// Don't make a 2 element MultiplyExpression of two
					// numbers -- just multiply the numbers and return the
					// result.
					return multiply(totalUnitExpr, nonUnits.getArg(0), env);
				} else {
					// Create a new MultiplyExpression with a unit element
					// followed by the nonunit elements.
					MultiplyExpression newProduct =
						new MultiplyExpression(1 + countNonUnits);
					newProduct.addChild(totalUnitExpr);
		
					for (j = 0; j < countNonUnits; j++) {
						newProduct.addChild(nonUnits.getArg(j));
					}
					// Every child is already flat, so computeValue will not rescan this product.
					newProduct.flattenedCount = newProduct.getArgCount();
					return newProduct;
				}
			}
		} else {
			// No units, so all items are in nonUnits

			int countNonUnits = nonUnits.getArgCount();

		    // Special cases:
		    if (countNonUnits == 1) {
		        // A single non-unit term needs no sorting and no product wrapper.
		        return nonUnits.getArg(0);
		    }

		    if (countNonUnits > 1) {
		    	SymbolicUtils.sortArguments(nonUnits, env);
		    	nonUnits = combineEqualTerms(nonUnits, env);
				countNonUnits = nonUnits.getArgCount();
		    }

		    // Combining may have left a single term.
		    if (countNonUnits == 1) {
		        return nonUnits.getArg(0);
		    }

		    // Now handle generic case where we have more than one value.

		    MultiplyExpression newProduct = new MultiplyExpression(countNonUnits);

            for (j=0; j<countNonUnits; j++) {
                newProduct.addChild(nonUnits.getArg(j));
            }
            newProduct.flattenedCount = newProduct.getArgCount();
            return newProduct;
        }
    }


    /**
     * This tests for terms of a product which are adjacent to each other in
     * sort order, then combines them into a PowerExpression with the correct
     * exponent.  Terms which are converted to the 0th power are elided.
     *
     * @param input an array of input expressions, which must be sorted.  If
     *              it contains a placeholder, it is returned unchanged.
     *
     * @return an array containing either the input array, or a reduced array.
     *         If the input array is reduced, your code should ensure that
     *         the caller gets the correct pointer.
     */
    private static ArrayExpression combineEqualTerms(
        ArrayExpression input,
        Environment env) throws ExpressionFailure, NumericException, ConformanceException {

        // If the array contains a placeholder, then just return the array
        // itself without modification.
        if (SymbolicUtils.containsPlaceholder(input)) {
            // A product containing a placeholder is never merged here.
            return input;
        }

        // This flag will be set true if any adjecent terms are actually
        // combined.
        boolean combined = false;

        // If combined is true, this will point to the resulting array with
        // the combined terms.  If combined is false, then the caller is
        // supposed to ignore this array and return the original.
        ArrayExpression out = null;

        // The term currently being tested
        Expression thisTerm;
        // The base of the term currently being tested
        Expression thisBase = null;
        // The power of the term currently being tested
        Expression thisPower = null;
        // The term being compared against the current term
        Expression comparedTerm;
        // The base of the term being compared against the current term
        Expression comparedBase;
        // The power of the term being compared against the current term
        Expression comparedPower;

        // The sum of all powers being applied to the base expression.
        ArrayExpression sumPower = null;

        // The number of arguments in the input
        int count = input.getArgCount();

        // The next term from the input array to check for equality.
        int nextIndex = 0;
        // The term being compared against the term at nextIndex.
        int comparedIndex = 1;
        int testMark = 0;

        // A reused MatchContext
        MatchContext matchContext = null;

        input.getArg(0);

        // Outer loop over all input terms.
        while (nextIndex < count - 1 && comparedIndex <= count - 1)
        {
            // One context is reused for every comparison. The mark and resetToMark around
            // isEquivalent keep bindings from one comparison out of the next.
            if (matchContext == null) {
                matchContext = new ScopedMatchContext();
            }

            int x;
            // Convert the current term into a base and power

            // If the term is a power, use it as a power.  Otherwise, the current
            // term must be raised to the 1st power.
            thisTerm = input.getArg(nextIndex);
            comparedTerm = input.getArg(comparedIndex);

            // A term that is not a power is treated as base^1, so x and x^2 share the base x.
            if (thisTerm instanceof PowerExpression) {
                thisBase= thisTerm.getArg(0);
                thisPower= thisTerm.getArg(1);
            } else {
                thisBase= thisTerm;
                thisPower= NumericExpression.ONE;
            }
            // Convert compared input term into a base and power.
            if (comparedTerm instanceof PowerExpression) {
                comparedBase = comparedTerm.getArg(0);
                comparedPower= comparedTerm.getArg(1);
            } else {
                comparedBase = comparedTerm;
                comparedPower= NumericExpression.ONE;
            }

            // Put a mark in the context in case the comparison fails.
            testMark = matchContext.getMark();

            if (thisBase.isEquivalent(comparedBase, matchContext, env, true)) {
                // The bases match.
                if (combined == false) {
                  // If a combine has not already occured, then we will
                  // create the combinations array and fill it with all of
                  // the terms in the input array up to the terms which
                  // will be combined.
                    out = new ArrayExpression(nextIndex);

                    // Put all prior terms in the out expression
                    for (x=0; x<nextIndex; x++) {
                        out.add(input.getArg(x));
                    }

                    // Mark that there has been a combine
                    combined = true;
                }

                // Starts a new exponent sum with the first term's power. It is cleared after each
                // run is emitted, so two runs never share exponents.
                if (sumPower == null) {
                  sumPower = new ArrayExpression(2);
                  // Store the power from the first term which will be combined.
                  sumPower.add(thisPower);

                }
                // Add the power of the compared term to the sum.
                sumPower.add(comparedPower);

                comparedIndex++;
            } else {
                // The bases did not compare.

                if (combined) {
                    if (sumPower != null) {
                        // We found by now that a combination has taken place,
                        // so add the combined term before we advance on to
                        // the uncombined term.
                        Expression sumPowerSimp;
                        sumPowerSimp = AddExpression.simplifySum(sumPower,
                            env);
                        Expression newTerm = PowerExpression.power(
                            thisBase, sumPowerSimp, env);

                        // We don't want to add a term equal to 1, so check and
                        // only add if != 1.
                        if (newTerm != NumericExpression.ONE) {
                            // This is an identity test. Only the shared ONE constant is dropped; a
                            // 1 built as a different object is kept.
                            out.add(newTerm);
                        }

                        // Reset sum to null so we don't reuse it.
                        sumPower = null;

                    } else {
                        // The term was not combined with anything, so add
                        // it to the out array to record it.
                        out.add(thisTerm);
                    }
                }

                // Set nextIndex to where comparedIndex left off.
                nextIndex = comparedIndex;

                // Advance comparedIndex to continue the compare
                comparedIndex++;
            }

            // Undo any changes made during isEquivalent()
            matchContext.resetToMark(testMark);
        }

        // End of loop.

        if (combined) {
            // A run that reaches the end of the input has not been emitted inside the loop yet.
            if (sumPower != null) {
                // We need to combine the last term
                Expression sumPowerSimp = AddExpression.simplifySum(sumPower,
                    env);
                Expression newTerm = PowerExpression.power(thisBase,
                    sumPowerSimp, env);

        	    // We don't want to add a term equal to 1, so check and
                // only add if != 1 (unless nothing else is left).
                if ((out.getArgCount() == 0) || (newTerm != NumericExpression.ONE)) {
                    // Keeps a 1 when it is the only term, for example when x * x^-1 collapses to
                    // ONE, so out is never returned empty.
                    out.add(newTerm);
                }
            } else {
                // The last term was not combined, so we have to add it to
                // the out array.
                out.add(input.getArg(count - 1));
            }

            // out now accounts for every input term, whether copied, merged or dropped as 1. The
            // caller must use this array instead of input.
            return out;
        } else {
            // Nothing was combined.  Return the input.
            return input;
       }
    }


    /**
     * Flattens a and b as they are appended, so every child starts out flat.
     */
    private MultiplyExpression(Expression a, Expression b) {
        this(2);
        flattenAndAppend(a);
        flattenAndAppend(b);

        flattenedCount = getArgCount();
    }

    /**
     * A flattenedCount of 0 means every child is still to be scanned by flattenNestedProducts.
     */
    private MultiplyExpression(int initialSize) {
        super(initialSize);
        flattenedCount = 0;
    }

    /**
     * Appends arg, or the children of arg when it is a product, after flattening that product in
     * place. flattenedCount is not advanced here, so the appended children are scanned again by
     * the next flatten.
     */
    public void flattenAndAppend(Expression arg) {
        try {
            if (arg instanceof MultiplyExpression) {
                ((MultiplyExpression)arg).flattenNestedProducts();

                int c = arg.getArgCount();
                for (int i=0; i<c; i++) {
                    addChild(arg.getArg(i));
                }
            } else {
                addChild(arg);
            }
        } catch (ExpressionFailure ife) {
            System.out.println("MultiplyExpression.flattenAndAppend got bad child.");
        }
    }


    /** 
     * This will evaluate the arguments to the multiplication expression,
     * collecting units and dates into a running multiplication value.  Then,
     * it simplifies the rest of the terms with the dimension value.
     *
     * @param env the environment in which to perform the computation.
     * 
     * @return either a UnitValue expression, a date, or the simplified
     *         product.
     */
    protected Expression computeValue(Environment env) throws ExpressionException {
        // This will store the non-units.
        ArrayExpression out = null;
        // The number of terms being multiplied

	   int count = getArgCount();

        // If there are still uncollapsed nested products, collapse them.
        if (flattenedCount < count)
        {
            flattenNestedProducts();
            count = getArgCount();
        }

        // This will point to a date if a term of the product is a date.
        JulianDate date = null;
        
        // Combined unit
        Quantity2 totalUnit = null;

        try {
            for (int i = 0; i < count; i++) {
                // The evaluation of the current term
                Expression arg;

                try {
                	// The current term
                    Expression term = getArg(i);

                    // For terms of the form X ^ -1, where X evaluates to a
                    // unit, divide the running unit by X instead of
                    // multiplying.
                    if (term.getArgCount() == 2 &&
                        term instanceof PowerExpression &&
                        term.getArg(1) == NumericExpression.NEG_ONE &&
                        totalUnit != null)
                    {
                       	// The test on NEG_ONE is by identity, so only the shared -1 constant leads
                       	// here. It also needs an earlier unit term to have set totalUnit.
                       	Expression e = term.getArg(0).evaluate(env);
                       	if (e instanceof UnitValue) {
                       		totalUnit = UnitMath2.divide(totalUnit,
                       			((UnitValue)e).getUnit2());
                       		// The base has been divided out of the unit, so the term is not
                       		// evaluated or added again.
                       		continue;
                       	}
                    }
                    
                    // When the base was not a unit, the whole power is evaluated here.
                    arg = term.evaluate(env);

                    // A term that evaluates to a symbol is undefined; warn
                    // unless the environment is quiet.
                    if ((arg instanceof SymbolExpression) &&
                        !env.isQuiet())
                    {
                        env.warn("Warning: undefined symbol \"" +
                            (((SymbolExpression)arg).getSymbolName()) + "\".");
                    }
                } catch (ExpressionFailure ife) {
                    // The child's ExpressionFailure is replaced by an ArgumentException that names
                    // its index.
                    throw new ArgumentException("Error getting child " + i,
                                                this);
                }

                if (arg instanceof UnitValue) {
                    Quantity2 v = ((UnitValue)arg).getUnit2();

                    if (totalUnit == null) {
                        totalUnit = v;
                    } else if (v == NumericExpression.NEG_ONE) {
                        // Multiplying by -1 just negates the running unit.
                        totalUnit = UnitMath2.negate(totalUnit);
                    } else {
                        // Any other unit, including a -1 that is not the shared constant, is
                        // multiplied in.
                        totalUnit = UnitMath2.multiply(totalUnit, v);
                    }
                } else if (arg instanceof DateValueExpression) {
                    date = ((DateValueExpression)arg).getDate();
                } else {
                    // Save the result
                    if (out == null) {
                        out = new ArrayExpression(1);
                    }
                    out.add(arg);
               }
            }


            // End of loop.

            // Check combined unit and leftover values

            if (out == null) {
                if (date == null) {
                    // Only units were seen, so the product is their combined quantity.
                    return UnitExpression.of(totalUnit);
                } else {
                    // A date may only be multiplied by -1 (giving the date)
                    // or 0 (giving zero seconds).
                    try {
						// totalUnit is compared by value here, so any -1 or 0 quantity is
						// accepted. If the comparison throws, control falls through to the
						// ArgumentException below.
						if (UnitMath2.compare(totalUnit, NumericExpression.NEG_ONE) == 0) {
                            return new DateExpression(new SimpleJulianDate(
                                date.getJulian()));
                        } else if (UnitMath2.compare(totalUnit,
                            NumericExpression.ZERO) == 0)
                        {
                            // Zero times a date is a zero duration in the unit table's seconds, so
                            // the result stays a time quantity.
                            return UnitExpression.of(UnitMath2.multiplyByUnit(
								SmallInteger.ZERO, env.getUnitManager().getUnit("s")));
                        }
                    } catch (IntervalOverlapException ioe) {
                    } catch (ConformanceException ce) {
                    } catch (NotRealException nre) {}

                    throw new ArgumentException("Cannot multiply " +
                        "a date by anything but 1, -1, or 0.", this);
                }
            } else {
                // We have non-unit items left over

                if (date != null) {
                    throw new ArgumentException("Cannot multiply a " +
                       "date by anything but 1 or -1",
                        this);
                }

                // Put the combined unit at the front of the terms and let
                // combineProduct simplify them.
                if (totalUnit != null) {
                    try {
                        // An exact integer zero makes the whole product zero and discards the
                        // symbolic terms. For example, 0 * x gives 0.
                        if (UnitMath2.toInt(totalUnit) == 0) {
                            return NumericExpression.ZERO;
                        }
                    } catch (NotAnIntegerException nai) {
                        // continue
                    }

                    // Placed at index 0 so that combineProduct collects it together with any other
                    // unit values.
                    out.insertElement(0, UnitExpression.of(totalUnit));
                }

                try {
                    return combineProduct(out, env);
                } catch (ConformanceException d) {
                    // Incompatible units met while combining are reported as a
                    // UnitsMismatchException.
                    throw new UnitsMismatchException(
                        "MultiplyExpression: \n" +
                        "  " + d,
                        this);
                }
            }
        } catch (NumericException w) {
            // Any numeric failure in the loop or in combining is wrapped with this expression
            // attached.
            throw new ExpressionException2(
                "MultiplyExpression: \n" + w,
                this);
        }
    }

    /**
     * Splices the children of nested products into this one. Scanning starts at flattenedCount, so
     * children that are already flat are not rescanned.
     */
    private void flattenNestedProducts() throws ExpressionFailure {
        int count = getArgCount();
        int i;

        if (flattenedCount >= count) {
            return;
        }

        // The children are about to change, so a previously cached value no longer applies.
        clearCache();

        // Scan over the unflattened part of the array and splice in the
        // elements of nested products.

        for (i = flattenedCount; i < count; i++) {
            Expression e = getArg(i);

            if (e instanceof MultiplyExpression) {
				// We found an element of the array which is a multiplication expression.
				
                MultiplyExpression n = (MultiplyExpression)e;

                // Flattens the nested product first, so the spliced children are not themselves
                // products.
                n.flattenNestedProducts();

                // An empty nested product makes getArg(0) throw ExpressionFailure to the caller.
                int numElements = n.getArgCount();

                // Replace the nested product with its first element.
                setChild(i, n.getArg(0));

                int j;

                // Copy elements after the first one into the array.
                for (j = 1; j < numElements; j++) {
                    // Inserting after index i keeps the original order. For example, a, (b c d), e
                    // becomes a, b, c, d, e.
                    insertChild(i + j, n.getArg(j));
                }
            }
        }

        flattenedCount = getArgCount();
    }

    /**
     * Returns a string representation of the opcode implemented by this expression.
     *
     * @return A string representation of the opcode implemented by this expression.
     */
    public String getSymbol() { return " "; }

    /**
     * Returns the precedence of this operator.  The higher the number, the
     * tighter the operator binds to its operands.
     *
     * @return Returns the precedence of this operator.
     */
     public int getPrecedence() { return 500; }

    /**
     * Return the associativity of the operation: above zero for right
     * associative operations, below zero for left associative, and zero for
     * nonassociative.
     *
     * @return 1 if the operation is right associative, -1 if the operation is
     *          left associative, 0 if it is nonassociative.
     */
    public int getAssociativity()  { return -1; }

    /**
     * Return true if two expressions compare, ignoring order in an
     * associative or commutative manner.
     *
     * @param o The other expression.
     * @param context the MatchContext which we have to date.
     *
     * @return true if the expressions compare
     */
    public boolean isEquivalent(Expression o, MatchContext context,
                                Environment env, boolean commit) {
        // Identity shortcut. Otherwise only another product can match. Without placeholders on
        // either side, the children are compared in stored order.
        if (this == o) return true;

        if (o instanceof MultiplyExpression){
            return childrenEqualPermuted(o, context, env, commit);
        }

        return false;
    }

    /**
     * Returns the type name of this Expression for pretty-printing purposes.
     *
     * @return "Multiply".
     */
    public String getTypeName() {
        return OPERATOR_NAME;
    }

    /**
     * Canonical name for pretty-printing purposes.
     */
    public static final String OPERATOR_NAME = "Multiply";

    private final static boolean DEBUG2 = false;
}
