package calrira.expr;

import calrira.rule.MatchContext;

/**
 * Nested loop over several enumerators in odometer order: the last one varies fastest. For
 * example, enumerators of 2 and 3 values run the body 6 times. Child 0 is the body; child 1 is the
 * list of enumerating expressions.
 */
public class MultiForExpression extends NonTerminalExpression {
    public static final String MULTIFOR_NAME = "multifor";

    private AssignableExpression[] loopVars = null;
    private AssignableExpression singleLoopVar = null;
    private boolean isMulti;
    private String label;

    public MultiForExpression(AssignableExpression assignable, Expression list,
			      					Expression body, String label) {
        super(2);	// two children:  the body, in child index 0, and
        		// the list to enumerate, in child 1

        addChild(body);
        addChild(list);

	this.label = label;

        try {
            // With a list of loop variables, each receives its own value. A non-assignable entry
            // leaves a null slot in loopVars. A single variable instead receives all current
            // values as one list each iteration.
            if (assignable instanceof ArrayExpression2) {
                int loopVarCount = assignable.getArgCount();
                loopVars = new AssignableExpression[loopVarCount];
                // We have a real list (or tuple) of loop variable names.
                isMulti = true;
                for (int i=0; i<loopVarCount; i++) {
                    Expression sym = assignable.getArg(i);
                    if (sym instanceof AssignableExpression)
                        loopVars[i] = (AssignableExpression) sym;
                    else
                        System.out.println("MultiForLoop:  argument not assignable.");
                }
            } else {
                isMulti = false;
                singleLoopVar = assignable;
            }
        } catch (ExpressionFailure ce) {
            System.out.println("MultiForLoop:  Unexpected child count.");
        }
    }

    public Expression evaluate(Environment env) throws ExpressionException {
        // First, let's check the right-hand side expression
        Expression rhsOrig = getArg(1);

        Expression rhs = rhsOrig;

        // A list is used as it is; anything else is evaluated first.
        if (!(rhs instanceof ArrayExpression2))
            rhs = rhs.evaluate(env);

        // If array of things, build array of correct enumerators for each thing
        if (rhs instanceof ArrayExpression2) {
            int expressionCount = rhs.getArgCount();
            Expression [] expressions = new Expression[expressionCount];

            // Copy expressions
            for (int i=0; i<expressionCount; i++) {
                expressions[i] = rhs.getArg(i);
            }

            Enumerator [] enumerators = new Enumerator[expressionCount];

            for (int i=0; i<expressionCount; i++) {
                enumerators[i] = makeEnumerator(expressions[i], env);
            }

            // Loop over values for the body for each iteration

            Expression bodyExpr = getArg(0);

            boolean done = false;
            int loopVarCount;
            // With fewer loop variables than enumerators, the extra enumerators still run but
            // their values are not stored. With more, the extra variables are set to undefined.
            if (isMulti)
                loopVarCount = loopVars.length;
            else
                loopVarCount = expressionCount; // one value per enumerator


            // Collects the current values when a single loop variable
            // receives all of them at once.
            ArrayExpression elementAccumulator = null;

            env.pushFrame(new ContextFrame(), false);
            // One slot per enumerator.
            if (!isMulti)
            	elementAccumulator = new ArrayExpression(expressionCount);
            try {
                // Loop variables without an enumerator start out undefined.
                for (int i=expressionCount; i<loopVarCount; i++) {
                    if (isMulti)
                        loopVars[i].assign(UndefinedExpression.INSTANCE, env);
                    else
                    	elementAccumulator.setElement(i, UndefinedExpression.INSTANCE);
                }

                // Primes every enumerator except the innermost with its first value. An empty one
                // sets done, so the body never runs.
                for (int i=0; i<expressionCount - 1; i++) {
                    Expression arrayValue = enumerators[i].nextMatch(env);
                    if (arrayValue != null) {
                        if (i >= loopVarCount)
                            continue;
                        if (isMulti)
                            loopVars[i].assign(arrayValue, env);
                        else
                        	elementAccumulator.setElement(i, arrayValue);
                    } else {
                        done = true;
                    }
                }

                // i represents the index in the enumerator (and the corresponding loop variable)
                // of the inner loop variable

                int i = expressionCount - 1;
                for(;;) {
                    // Set up inner loop and run it until done
                    Expression arrayValue;
                    innerLoop: {
                        // Advances the current enumerator. After a success, i is reset to the
                        // innermost so the next pass advances that one again.
                        arrayValue = enumerators[i].nextMatch(env);

                        if (arrayValue != null) {
                            if (i < loopVarCount) {
                                if (isMulti)
                                    loopVars[i].assign(arrayValue, env);
                                else
                                	elementAccumulator.setElement(i, arrayValue);
                            }
                            i = expressionCount - 1;
                        } else {
                            // An exhausted enumerator is released and restarted. Restarting
                            // re-evaluates its expression, then the next outer enumerator is
                            // advanced.
                            enumerators[i].release();
                            enumerators[i] = null;

                            // We're done after this iteration if the outer loop variable is exhausted.
                            if (i == 0) {
                                done = true;
                                break innerLoop;
                            }

                            // Recreate this enumerator and any released ones right after it.
                            for (int subVar = i; subVar < expressionCount && enumerators[subVar] == null; subVar++) {
                                enumerators[subVar] = makeEnumerator(expressions[subVar], env);

                                Expression val = enumerators[subVar].nextMatch(env);
                                if (subVar < loopVarCount) {
                                    if (val == null) {
                                        // An inner enumerator that is empty on restart ends the
                                        // whole loop.
                                        done = true;
                                        break innerLoop;
                                    }
                                    if (isMulti)
                                        loopVars[subVar].assign(val, env);
                                    else
                                    	elementAccumulator.setElement(subVar, val);
                                }
                            }
                            i--;

                            // Skips the body and goes back to advance the next outer enumerator.
                            if (!done) continue;  // get next value of outer loop var
                        }
                    }

                    try {
                        if (!done) {
                            if (!isMulti)
                                singleLoopVar.assign(new ArrayExpression(elementAccumulator), env);
                            bodyExpr.evaluate(env);
                        }
                    } catch (NextOutsideLoopException e) {
                        // user has deliberately skipped this iteration.
                        // just continue with the next one.
                    } catch (BreakException br) {
			// Exit the loop, unless the labels don't match,
			// in which case rethrow the exception.
			String raisedLabel = br.getLabel();
			// A labelled break ends this loop only when the label matches; otherwise it is
			// rethrown. An unlabelled break always ends it.
			if (raisedLabel != null) {
			    if (raisedLabel.equals(label))
				return VoidExpression.INSTANCE;
			    else
				throw br;
			} else {
			    // Break with no label.
			    return VoidExpression.INSTANCE;
			}
		    }

                    if (done) break;
                }
            } finally {
                // Pops the frame and releases every enumerator still held. This runs on normal
                // exit, break or exception alike.
                env.popFrame();
                for (int i=0; i<expressionCount; i++) {
                    if (enumerators[i] != null) {
                        enumerators[i].release();
                        enumerators[i] = null;
                    }
                }
            }

            return VoidExpression.INSTANCE;
        } else {
            throw new ArgumentException("MultiForLoop:  right-hand-side is not a list of enumerating expressions " + env.formatExpression(rhs),
                    this);
        }
    }

    /**
     * Each element must evaluate to an EnumerableExpression, or the loop fails before the body
     * first runs.
     */
    private Enumerator makeEnumerator(Expression expr, Environment env)
             throws ArgumentException, ExpressionException {
        Expression enumExpr = expr.evaluate(env);
        if (enumExpr instanceof EnumerableExpression) {
            return ((EnumerableExpression) enumExpr).enumerate(env);
        } else {
            throw new ArgumentException("Argument to multifor is not an enumerating expression.  " +
                        "Argument was: " + env.formatExpression(enumExpr),
                    enumExpr);
        }
    }


    public boolean isConstant() {
        return false;
    }

    public boolean isEquivalent(Expression other, MatchContext c, Environment env, boolean strict) {
        return this == other;
    }

    public String getTypeName() {
        return MULTIFOR_NAME;
    }
}
