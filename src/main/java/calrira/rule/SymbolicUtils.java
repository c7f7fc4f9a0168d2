package calrira.rule;

import calrira.errors.ConformanceException;
import calrira.expr.AddExpression;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.AssignmentException;
import calrira.expr.ConditionEvaluator;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.MultiplyExpression;
import calrira.expr.NumericExpression;
import calrira.expr.SetExpression;
import calrira.expr.SetExpression2;
import calrira.expr.StringExpression;
import calrira.expr.SymbolExpression;
import calrira.function.ElementComparator;
import calrira.function.QuickSort;
import calrira.function.ValueComparator;
import calrira.interval.NumericException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Some additional static routines used in symbolic manipulation.
 */

public class SymbolicUtils {

    private final static boolean DEBUG = false;

    /** Determines whether an expression contains a match for the pattern.

        @param exp The expression to be searched.

        @param pattern The pattern to search for.

        @param context The MatchContext.  It is reset to its original mark
        and depth after each node is tried.

        @return true if the expression contains a match for the pattern, false
        otherwise.
     */

    public static boolean containsMatch(Expression exp,
                                        Expression pattern,
                                        MatchContext context,
                                        Environment env)
        throws ExpressionFailure {

        // The finally below resets the context to this mark and depth even when a match is found.
        // No bindings from the search are ever left in the context.
        int mark = context.getMark();
        int depth = context.getDepth();

        try {
            // Check if this node matches the pattern
            do {
                // Tries every alternative match at this node until nextMatch reports none left.
                if (pattern.isEquivalent(exp, context, env, true)) {
                    return true;
                }
            } while (context.nextMatch(env));

        } finally {
            context.resetToMark(mark);
            context.restoreDepth(depth);
        }

        // Otherwise search the children.
        int num = exp.getArgCount();

        // The search is depth-first, and it stops at the first match found.
        for (int i=0; i<num; i++) {
            if (containsMatch(exp.getArg(i), pattern, context, env)) {
                return true;
            }
        }

        return false;
    }


    /** Determines whether an expression contains NO match for the pattern.

        @param exp The expression to be searched.

        @param pattern The pattern to search for.

        @param context The MatchContext.

        @return true if the expression contains NO match for the pattern, false
        otherwise.
     */

    public static boolean noMatch(Expression exp,
                                  Expression pattern,
                                  MatchContext context,
                                  Environment env) throws ExpressionFailure {

        return (! containsMatch(exp, pattern, context, env));
    }


    /** Apply the specified transformation rule to an expression tree.

        @param in The expression to be searched.

        @param pattern The pattern to search for.

        @param subst The substitution to make when the pattern is found.

        @param condition The condition which, when evaluated to true, enables
        the change to be made, or null if there is no condition.

        @param env The environment used for evaluation.

        @param context The MatchContext that holds variable bindings.

        @return The expression, possibly a new expression, that results
        after applying the rule.  If the rule does not apply, returns the
        original expression.
    */

    public static Expression applyRule(final Expression      in,
                                       final Expression      pattern,
                                       final Expression   subst,
                                       final Expression   condition,
                                       final Environment env,
                                       final MatchContext context)
        throws ExpressionFailure, ExpressionException  {

        // Bindings made during rewriting are discarded, so the caller's context comes back exactly
        // at its own mark.
        int mark = context.getMark();
        try {
            return applyRuleRecursive(in, pattern, subst, condition, env, context);
        } finally {
            context.resetToMark(mark);
        }
    }

    /**
     * The returned tree is the same object as in when nothing changed. Callers test for change by
     * reference.
     */
    private static Expression applyRuleRecursive(final Expression      in,
                                                 final Expression      pattern,
                                                 final Expression   subst,
                                                 final Expression   condition,
                                                 final Environment env,
                                                 final MatchContext context)
        throws ExpressionFailure, ExpressionException  {

        // A subtree with no match anywhere is returned unchanged without being rebuilt.
        if (!containsMatch(in, pattern, context, env)) {
            return in;
        }

        int depth = context.getDepth();
        try {
            // Check if this node matches the pattern
            do {
                // Each alternative gets its own mark, so bindings from a failed attempt are
                // dropped before nextMatch.
                int mark = context.getMark();
                try {

                    if (pattern.isEquivalent(in, context, env, false)) {

                        // The substitution is built while the bindings are still in place. The
                        // finally blocks reset them only after the result exists.
                        if (condition == null) {
                            // Do the substitution.
                            return substitute(subst, env, context);
                        } else {
                            // Conditions follow.  If they pass, do the substitution,
                            // otherwise try the next match.

                            int mark2 = context.getMark();
                            // The condition is filled in with the current bindings before it is
                            // evaluated.
                            Expression condExpr = substitute(condition, env, context);
                            try {
                                Expression val = condExpr.evaluate(env);

                                if (ConditionEvaluator.isConditionTrue(env,
                                            val)) {
                                    // Do the substitution.
                                    return substitute(subst, env, context);
                                }
                            } catch (ExpressionException rex) {
                                // An exception in the condition leaves this whole subtree
                                // unchanged. Its other matches and its children are not tried.
                                env.outputln( "Exception when evaluating " +
                                                    "condition in rule.  Rule " +
                                                    "was:\n   " +
                                     env.format(condExpr)+"\n   "+rex);

                                // Just return the original expression for an
                                // exception, rather than propagating the
                                // exception up.
                                return in;
                            } finally {
                                context.resetToMark(mark2);
                            }
                        }
                    }
                } finally {
                    context.resetToMark(mark);
                }
            } while (context.nextMatch(env));

        } finally {
            // Restore the variable depth.
            context.restoreDepth(depth);
        }


        // We didn't directly match the pattern -- consider our children.
        // Apply the rule to all children, returning the
        // expression unmodified if children are unmodified.

        int num = in.getArgCount();

        ArrayExpression ret = null;
        boolean replaced = false;

        for (int i=0; i<num; i++) {
            // Every child starts from the same mark, so bindings from one child never carry over
            // to its siblings.
            int mark = context.getMark();
            try {
                Expression child = in.getArg(i);

                Expression replacement = applyRuleRecursive(child, pattern,
                                                            subst, condition,
                                                            env, context);

                // Comparing by identity relies on unchanged subtrees coming back as the same
                // object.
                if (replacement != child) {
                    replaced = true;

                    if (ret == null) {
                        // The copy is made only on the first change, filling in the unchanged
                        // children that came before it.
                        ret = new ArrayExpression(num);

                        // Copy previous children up to here.
                        for (int j=0; j<i; j++) {
                            ret.addChild(in.getArg(j));
                        }
                    }

                    ret.addChild(replacement);
                } else if (ret != null) {
                    ret.addChild(child);
                }
            } finally {
                context.resetToMark(mark);
            }
        }


        // No children were replaced -- return the original in.
        if (!replaced) return in;

        String type = in.getTypeName();
        // Rebuilding by type name keeps the node's kind with the new children.
        Expression replacement = ExpressionBuilder.construct(type, ret, env);

        return replacement;
    }


    /** This recurses through an expression and returns true if it CONTAINS
        a Pattern.  Otherwise it returns false.
     */
    public static boolean containsPlaceholder(Expression exp) throws ExpressionFailure {
        if (exp instanceof Pattern)
            return true;

        int num = exp.getArgCount();

        for (int i=0; i<num; i++) {
            if (containsPlaceholder(exp.getArg(i))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Subtrees without placeholders are shared, not copied.
     */
    private static Expression substitute(Expression in,
                                         Environment env,
                                         MatchContext context)
        throws ExpressionFailure, ExpressionException {

        // If element is a Pattern, substitute, otherwise apply to children

        // Optimization -- if there are no placeholders anywhere in the
        // expression tree, then return immediately.
        if (!containsPlaceholder(in)) {
            return in;
        }

        // Absolute base case -- if this is a pattern, then substitute.
        if (in instanceof Pattern) {
            String name = ((Pattern) in).getName();
            Expression value = context.getVariable(name);

            // An unbound pattern stays in the output as a pattern.
            if (value == null)
                return in;
            else
                return value;
        }

        int num = in.getArgCount();
        ArrayExpression children = new ArrayExpression(num);

        for (int i=0; i<num; i++) {
            Expression child = in.getArg(i);
            if (containsPlaceholder(child)) {
                Expression newChild = substitute(child, env, context);
                children.addChild(newChild);
            } else {
                children.addChild(child);
            }
        }

        // Construct a new object of this type with these children.
        String type = in.getTypeName();

        Expression ret = ExpressionBuilder.construct(type, children, env);
        return ret;
    }


    /** Return true if the specified expression references any symbols,
        otherwise return false.
    */
    public static boolean containsSymbol(Expression expr)
        throws ExpressionFailure {
        if (expr instanceof SymbolExpression)
            return true;

        int num = expr.getArgCount();
        for (int i=0; i<num; i++)
            if (containsSymbol(expr.getArg(i)))
                return true;

        return false;
    }


    /**
     * Sort the children of the array expression.  This implements a complete
     * ordering of arguments based on their natural ordering.
     */
    public static void sortArguments(ArrayExpression2 children,
                                     Environment env)
        throws ExpressionFailure {
        // If we have one or fewer children, then they're definitely sorted.

        int size = children.getArgCount();

        // With one or zero children there is nothing to order.
        if (size <= 1)
            return;

        // Check to see if they are already in order.
        Expression c1 = children.getArg(0);

        boolean outOfOrder = false;

        ElementComparator ec =
            ValueComparator.INSTANCE;
        try {
            // A linear check first means an already-ordered array is never passed to QuickSort.
            for (int i=1; i<size; i++) {
                Expression c2 = children.getArg(i);

                if (ec.compare(c1, c2, env) > 0) {
                    outOfOrder = true;
                    break;
                }

                c1 = c2;
            }
        } catch (ExpressionException cnce) {
            // If we got an exception, then we can't compare our items.  They
            // probably can't be sorted.  Just return.
            return;
        }

        // If they are all OK, then return without sorting again.
        if (!outOfOrder)
            return;

        try {
            // Sort them and set them back into the array.
            QuickSort.sort(children, ValueComparator.INSTANCE, env);
        } catch (ExpressionException cnce) {
            // Do nothing, just leave children unsorted.
        }
    }


    /**
     * Expands the terms of a sum in place. A term that is itself a sum is replaced by its own
     * terms, and a product with a sum among its factors is multiplied out over that sum, so
     * 2*(x+y) becomes the two terms 2*x and 2*y. Each new term is expanded in turn, until no term
     * is a sum or a product of a sum. Like terms are not gathered here.
     */
    public static void expandAll(ArrayExpression terms, Environment env)
        throws ExpressionFailure, NumericException, ConformanceException {
        int i = 0;

        while (i < terms.getArgCount()) {
            Expression term = terms.getArg(i);
            ArrayExpression parts = null;

            if (term instanceof AddExpression) {
                int num = term.getArgCount();
                parts = new ArrayExpression(num);
                for (int j=0; j<num; j++)
                    parts.add(term.getArg(j));
            } else if (term instanceof MultiplyExpression) {
                int num = term.getArgCount();

                // Only the first factor that is a sum is multiplied out here; any later one is
                // reached when the resulting terms are expanded again.
                for (int k=0; k<num; k++) {
                    Expression sum = term.getArg(k);
                    if (!(sum instanceof AddExpression))
                        continue;

                    int sumCount = sum.getArgCount();
                    parts = new ArrayExpression(sumCount);
                    for (int j=0; j<sumCount; j++) {
                        ArrayExpression factors = new ArrayExpression(num);
                        for (int f=0; f<num; f++)
                            factors.add((f == k) ? sum.getArg(j) : term.getArg(f));
                        parts.add(MultiplyExpression.combineProduct(factors, env));
                    }
                    break;
                }
            }

            if (parts == null || parts.getArgCount() == 0) {
                i++;
                continue;
            }

            // The term is replaced by its parts, and the first part is looked at again.
            try {
                terms.setElement(i, parts.getArg(0));
            } catch (AssignmentException ae) {
                throw new ExpressionFailure(ae.getMessage(), terms);
            }
            for (int j=1; j<parts.getArgCount(); j++)
                terms.insertElement(i+j, parts.getArg(j));
        }
    }


    /** Returns a Vector of all the TransformationRules obtained by expanding
        each MultiPattern in the specified rule.  If the rule doesn't contain
        any MultiPattern, the Vector contains just the rule itself.
     */
    public static Vector expandAll(TransformationRule rule, Environment env)
        throws ExpressionFailure, ExpressionException {

        // Each call gets a fresh context, so expansion bindings never touch a caller's context.
        Vector v = new Vector();
        MatchContext mc = new ScopedMatchContext();
        Vector expanded = collectExpansions(rule, v, mc, env);

        return expanded;
    }


    /** For the recursive process described in expandAll.
     */
    private static Vector collectExpansions(TransformationRule rule, Vector v,
                                            MatchContext context,
                                            Environment env)
        throws ExpressionFailure, ExpressionException {
        // Find the first MultiPattern in the tree.

        MultiPattern rulething = findRule(rule);

        // The rule is fully expanded once no MultiPattern is left. Two MultiPatterns with 2 and 3
        // choices yield 6 rules.
        if (rulething == null) {
            // Add the rule to the vector, and return.
            v.addElement(rule);
            return v;
        }


        // Expand into each of the choices, and recurse on each result.

        int num = rulething.getArgCount();
        for (int i=0; i<num; i++) {
            Expression replacement = rulething.getArg(i);

            // Every choice is applied to the original rule from the same mark.
            int mark = context.getMark();
            Expression newRule;
            try {
                // Always use the original rule, to avoid leaving the
                // MultiPattern with residual expansions.
                newRule = applyRule(rule, rulething, replacement, null, env,
                                    context);

            } finally {
                context.resetToMark(mark);
            }


            if (!(replacement instanceof Pattern)) {

                // For later choices, other occurrences of the first choice, which must be an
                // AnythingPattern, are replaced as well.
                if (i>0) {
                    // For every choice after the first, also replace the
                    // first choice of the MultiPattern with this replacement.
                    AnythingPattern ae = (AnythingPattern) rulething.getArg(0);

                    mark = context.getMark();
                    try {
                        ae.setRefuseMatch(true);
                        newRule = applyRule(newRule, ae, replacement, null,
                                                env, context);

                        ae.setRefuseMatch(false);
                    } finally {
                        context.resetToMark(mark);
                    }

                }
            }

            // Finally, recurse and find the new rule(s) in it.
            collectExpansions((TransformationRule) newRule, v, context, env);
        }

        return v;
    }


    /**
     * Finds the first MultiPattern in a depth-first pre-order walk, or returns null if there is
     * none.
     */
    public static MultiPattern findRule(Expression e) throws ExpressionFailure {
        // Find the first MultiPattern object that's contained within the
        // expression tree.

        if (e instanceof MultiPattern) {
            return (MultiPattern) e;
        }

        int num = e.getArgCount();

        for (int i=0; i<num; i++) {
            MultiPattern r = findRule(e.getArg(i));

            if (r != null)
                return r;
        }

        return null;
    }

    /**
     * Returns the distinct symbol names as StringExpressions. Repeated symbols appear once.
     */
    public static SetExpression2 getSymbols(Expression e) {
        SetExpression se = new SetExpression();

        collectSymbols(e, se);

        return se;
    }

    private static void collectSymbols(Expression e, SetExpression2 se) {

        if (e instanceof SymbolExpression) {
            se.add(new StringExpression( ((SymbolExpression)e).getName()));
        } else {
            int num = e.getArgCount();

            try {
                for (int i=0; i<num; i++) {
                    collectSymbols(e.getArg(i), se);
                }
            } catch (ExpressionFailure oe) {
                 // A failure stops collection under this node only. The set built so far is still
                 // returned.
                 System.err.println("SymbolicUtils.getSymbols() got " +
                                    "InvalidChildException:\n  "+oe);
            }

        }
    }


    /**
     * A symbol's complexity is the sum of the depths of its occurrences, with the root at depth 0.
     * In a+b*a, a scores 1+2=3 and b scores 2, so b comes first.
     */
    public static ArrayExpression2 symbolsByComplexity(Expression in,
                                                       Environment env) {
        Hashtable h = new Hashtable();

        countSymbols(in, h, 0, env);

        // Now h contains the symbols along with a number indicating how
        // complex the expression is w.r.t. the symbol.  Build an array of
        // [symbol, complexity] pairs, sorted by complexity.

        ArrayExpression ae = new ArrayExpression(h.size());
        // Hashtable order is arbitrary. Only the sort below fixes the output order.
        Enumeration e = h.keys();
        while (e.hasMoreElements()) {
            String sym = (String) e.nextElement();
            ArrayExpression t = new ArrayExpression(2);
            t.addChild(new StringExpression(sym));
            t.addChild(NumericExpression.fromInteger((Integer) h.get(sym)));
            ae.addChild(t);
        }


        // Sort so that low-complexity items come out first.
        try {
            QuickSort.sort(ae, ComplexityComparator.INSTANCE,
                            env);
        } catch (ExpressionException ece) {
            env.outputln("Unexpected EvaluationException in " +
                                 "getSymbolsByComplexity.\n" + ece);
        }

        return ae;
    }

    private static void countSymbols(Expression in, Hashtable h, int level,
                                     Environment env) {

        if (in instanceof SymbolExpression) {
            String val = ((SymbolExpression) in).getName();
            Object count = h.get(val);
            // A symbol at the root adds 0 but is still recorded.
            int original = 0;
            if (count != null)
                original = ((Integer)count).intValue();

            // Add the depth of this occurrence to the symbol's complexity.
            h.put(val, new Integer(original + level));
        } else {
            int num = in.getArgCount();

            try {
                for (int i=0; i<num; i++) {
                    countSymbols(in.getArg(i), h, level+1, env);
                }
            } catch (ExpressionFailure oe) {
                 // Children after a failed one are not counted.
                 System.err.println("SymbolicUtils.getSymbolsByComplexity() " +
                                    "got InvalidChildException:\n  "+oe);
            }


        }
    }
}
