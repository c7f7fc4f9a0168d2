/*
 * Implements set algebra (union, difference, intersection, subset and equality tests) and
 * conversion of other expressions to sets, all by walking one set's Enumerator and testing
 * membership in the other. Each walk gets its enumerator from getIterable, treats a null iterable
 * or a null enumerator as an empty set, and calls release in a finally block so the enumerator is
 * freed even when a test returns early or an exception escapes. Union, difference, intersection
 * and the conversions build a fresh SetExpression; only removeElementsFrom and toSet's set case
 * modify or return an existing set.
 */
package calrira.expr;

/**
 *  Various utility routines for dealing with sets and set expressions.
 *
 */

public class SetUtils {
    /**
     * The result is a new set holding every element of both inputs; neither input changes.
     */
    public static SetExpression2 union(SetExpression2 setLeft,
                                       SetExpression2 setRight,
                                       Environment env) throws ExpressionException {
        SetExpression se = new SetExpression();
        addElementsInto(se, setLeft, env);
        addElementsInto(se, setRight, env);
        return se;
    }

    /**
     * Adds every element of source to target; each element is cast to Validatable, so an
     * enumerator yielding anything else fails with ClassCastException.
     */
    private static void addElementsInto(SetExpression2 target,
                                        SetExpression2 source,
                                        Environment env) throws ExpressionException {
        EnumerableExpression ee = source.getIterable();

        // A set without an iterable contributes nothing.
        if (ee == null)
            return;

        Enumerator enumer = ee.enumerate(env);

        // Fail gracefully on a null enumeration.
        if (enumer == null) {
            return;
        }

        Expression element; // iteration variable

        try {
            while ((element = enumer.nextMatch(env)) != null) {
                target.add((calrira.expr.Validatable) element);
            }
        } finally {
            // Release runs even when add or nextMatch throws.
            enumer.release();
        }
    }

    /**
     *  Remove all the elements from source from target.  The first argument
     *  will be modified.
     */

    public static void removeElementsFrom(SetExpression2 target,
                                          SetExpression2 source,
                                          Environment env) throws ExpressionException {
        // Same walk as addElementsInto but calls remove on target, so target shrinks in place and
        // source is only read.
        EnumerableExpression ee = source.getIterable();

        if (ee == null)
            return;

        Enumerator enumer = ee.enumerate(env);

        // Fail gracefully on a null enumeration.
        if (enumer == null) {
            return;
        }

        Expression element; // iteration variable

        try {
            while ((element = enumer.nextMatch(env)) != null) {
                target.remove((calrira.expr.Validatable) element);
            }
        } finally {
            enumer.release();
        }
    }

    /**
     * Keeps the left elements not contained in right, e.g. {1, 2, 3} minus {2, 4} gives {1, 3};
     * elements only in right are ignored.
     */
    public static SetExpression2 difference(SetExpression2 setLeft,
                                            SetExpression2 setRight,
                                            Environment env) throws ExpressionException {
        SetExpression se = new SetExpression();
        EnumerableExpression ee = setLeft.getIterable();

        // A left set that cannot be enumerated yields the empty result.
        if (ee == null)
            return se;

        Enumerator enumer = ee.enumerate(env);

        // Fail gracefully on a null enumeration.
        if (enumer == null) {
            return se;
        }

        Validatable element; // iteration variable

        try {
            while ((element = (calrira.expr.Validatable) enumer.nextMatch(env)) != null) {
                if (!setRight.contains(element)) {
                    se.add(element);
                }
            }
        } finally {
            enumer.release();
        }

        return se;
    }

    /**
     * Finds the intersection of two sets.
     */
    public static SetExpression2 intersection(SetExpression2 setLeft,
            SetExpression2 setRight,
            Environment env) throws ExpressionException {
        // Walks only the left set and tests membership in the right, so the work grows with the
        // left size; {1, 2, 3} and {2, 4} give {2}.
        SetExpression se = new SetExpression();
        EnumerableExpression ee = setLeft.getIterable();

        if (ee == null)
            return se;

        Enumerator enumer = ee.enumerate(env);

        // Fail gracefully on a null enumeration.
        if (enumer == null) {
            return se;
        }

        Validatable element; // iteration variable

        try {
            while ((element = (calrira.expr.Validatable) enumer.nextMatch(env)) != null) {
                if (setRight.contains(element)) {
                    se.add(element);
                }
            }
        } finally {
            enumer.release();
        }

        return se;
    }


    /**
     * Returns whether every element of setLeft is in setRight; with properSubset, setLeft must
     * also be strictly smaller.
     */
    public static boolean isSubsetOf(SetExpression2 setLeft,
                                     SetExpression2 setRight,
                                     boolean properSubset,
                                     Environment env) throws ExpressionException {
        if (properSubset) {
            // The size check avoids the walk: with properSubset, sizes 3 and 3 give false at once,
            // while 2 and 3 go on to the membership test.
            if (setLeft.size() >= setRight.size())
                return false;

            if (setLeft.size() > setRight.size())
                return false;
        }

        EnumerableExpression ee = setLeft.getIterable();

        // A left set that cannot be enumerated counts as empty, and the empty set is a subset of
        // any set.
        if (ee == null) {
            return true;
        }

        Enumerator enumer = ee.enumerate(env);

        if (enumer == null) {
            return true;
        }

        Expression element; // iteration variable

        try {
            while ((element = enumer.nextMatch(env)) != null) {
                if (!setRight.contains((calrira.expr.Validatable) element)) {
                    // Returning here still runs the finally block, so the enumerator is released.
                    return false; // Return as soon as we fail.
                }
            }
        } finally {
            enumer.release();
        }

        return true;
    }

    /**
     * Converts the given expression into a set.
     * @param lval the expression to convert
     */
    public static SetExpression2 toSet(Expression lval, Environment env) throws ExpressionException, ArgumentException {
        // Checks run from most to least specific; an existing set is returned as is, not copied,
        // so changes to the result change lval.
        if (lval instanceof SetExpression2) {
            return (SetExpression2)lval;
        } else if (lval instanceof ArrayExpression2) {
            // Arrays are checked before the general enumerable case and become sets of their
            // Validatable children.
            return listToSet((ArrayExpression2)lval, env);
        } else if (lval instanceof EnumerableExpression) {
            return enumerableToSet((EnumerableExpression)lval, env);
        } else if (lval instanceof Validatable) {
            // Any other single Validatable value becomes a one-element set.
            SetExpression setExpr = new SetExpression();
            setExpr.add((Validatable)lval);
            return setExpr;
        } else {
            // A value that is neither Validatable nor enumerable cannot become a set.
            throw new ArgumentException("Cannot yet convert expression of type " + lval.getTypeName() + " to set.", lval);
        }
    }

    /**
     * Converts the given list into a set
     */
    public static SetExpression2 listToSet(ArrayExpression2 lval, Environment env) {
        // Children that are not Validatable are skipped with a printed message rather than failing
        // the conversion; an ExpressionFailure from getArg prints a message and returns null
        // instead of a set, so callers of toSet may receive null.
        SetExpression se = new SetExpression();
        int fCount = lval.getArgCount();
        try {
            for (int fI = 0; fI < fCount; ++fI) {
                Expression child = lval.getArg(fI);
                if (child instanceof Validatable) {
                    se.add((Validatable) child);
                } else {
                    env.println("Cannot insert " + env.describe(child) + " ("
                                + child.getTypeName() + ") into a set, as it's not a HashingExpression.");
                }
            }
        } catch (ExpressionFailure ifx) {
            env.println("SetUtils.makeSet got InvalidChildException:\n " + ifx);
            return null;
        }
        return se;
    }

    /**
     * Follows the same skip-and-report rule for elements that are not Validatable; a null
     * enumerator gives an empty set.
     */
    public static SetExpression2 enumerableToSet(EnumerableExpression lval, Environment env) throws ExpressionException {
        SetExpression se = new SetExpression();
        Enumerator enumer = null;
        try {
            enumer = lval.enumerate(env);
            if (enumer == null) {
                return se;
            }

            Expression element; // iteration variable
            while ((element = enumer.nextMatch(env)) != null) {
                if (element instanceof Validatable) {
                    se.add((Validatable) element);
                } else {
                    env.println("Cannot insert " + env.describe(element) + " ("
                                + element.getTypeName() + ") into a set, as it's not a HashingExpression.");
                }
            }
        } finally {
            // enumer is still null if enumerate threw, hence the guard before release.
            if (enumer != null) {
                enumer.release();
            }
        }
        return se;
    }

    /**
     * Compares two sets for equality (that is, they are equivalent)
     * @param set1 first set to compare
     * @param set2 second set to compare
     */
    public static boolean setsEqual(final SetExpression2 set1,
                                    final SetExpression2 set2) throws ExpressionException {
        // Check for referential equality
        if (set1 == set2)
            return true;

        // Compare size
        int size1 = set1.size();
        // Sets of different sizes cannot be equal, so no walk is needed.
        if (size1 != set2.size())
            return false;

        // Two empty sets are equal, and neither is asked for an iterable.
        if (size1 == 0)
            return true;

        EnumerableExpression ee = set1.getIterable();

        if (ee == null) {
            return true;
        }

        // No environment reaches this method, so null is passed to enumerate and nextMatch.
        Enumerator enumer = ee.enumerate(null);

        if (enumer == null) {
            return true;
        }

        Expression element; // iteration variable

        try {
            while ((element = enumer.nextMatch(null)) != null) {
                // With equal sizes, finding every set1 element in set2 is enough for equality: {1,
                // 2} and {2, 1} pass, while {1, 2} and {1, 3} fail on 2.
                if (!set2.contains((calrira.expr.Validatable) element)) {
                    return false; // Return as soon as we fail.
                }
            }
        } finally {
            enumer.release();
        }

        return true;
    }

}
