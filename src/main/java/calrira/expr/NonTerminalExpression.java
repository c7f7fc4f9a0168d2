package calrira.expr;

import java.util.Vector;
import calrira.rule.Choice;
import calrira.rule.ExpressionBuilder;
import calrira.rule.MatchContext;
import calrira.rule.SymbolicUtils;

/**
 * A base class for expressions which have children.
 */

public abstract class NonTerminalExpression implements Expression {
  /**
   * This array is used to store the children.
   */
  protected Vector children;

  /** Debugging switch (off). */
  private static final boolean DEBUG = false;

  /**
   * A size of zero or less leaves children null. addChild and insertChild allocate the list on
   * first use, and getArgCount then reports 0.
   */
  public NonTerminalExpression(int size) {
    if (size > 0) {
      children = new Vector(size);
    } else {
      children = null;
    }
  }

  /**
   * Create the NonTerminalExpression, and copy the reference to the children.
   * Performs a shallow copy, not a deep copy.
   */
  public NonTerminalExpression(NonTerminalExpression oldExpr) {
    if (oldExpr.children == null) {
      children = null;
    } else {
      // Vector.clone copies the list but not the child expressions. setChild on the copy leaves
      // oldExpr's list alone, while the children themselves are shared.
      children = (Vector)oldExpr.children.clone();
    }
  }

  /**
   * This version of the constructor behaves specially for
   * ExpressionChildAccessor objects.
   *
   * @param oldExpr the old expression to copy
   * @param copyIndex if this is 0, behave just like the old constructor.
   *                  If this is positive, then instead of using the raw
   *                  elements of oldExpr for children, the copy version
   *                  will use the copyIndex - 1'th child of each child of
   *                  oldExpr which is an ExpressionChildAccessor.
   *                  Likewise, if this is negative, use the copyIndex'th
   *                  child of each child for the child.
   */
  public NonTerminalExpression(NonTerminalExpression oldExpr,
                               int copyIndex) {
    if (oldExpr.children == null) {
      children = null;
    } else {
      // Behave just like the old constructor.
      if (copyIndex == 0) {
        children = (Vector)oldExpr.children.clone();
      } else {
        int c = oldExpr.children.size();
        // A positive copyIndex is one-based, so 1 picks child 0 of each accessor. Negative values
        // are passed through unchanged.
        int ci = (copyIndex < 0) ? copyIndex : (copyIndex - 1);
        children = new Vector(c);

        try {
          for (int i=0; i<c; i++) {
            Expression e = oldExpr.getArg(i);
            Expression o;

            if (e instanceof ExpressionChildAccessor) {
              o = ((ExpressionChildAccessor)e).getChild(ci);
            } else {
              o = e;
            }

            children.addElement(o);
          }
        } catch (ExpressionFailure ife) {
          System.err.println(
            "NonterminalExpression:  Unexpected InvalidChildException:\n  " +
            ife);
        }
      }
    }
  }

  public void addChild(Expression o) {
    if (children == null) {
      children = new Vector(1);
    }
    children.addElement(o);
  }

  /**
   * thisIndex must name an existing child, because Vector.setElementAt does not grow the list.
   */
  protected void setChild(int thisIndex, Expression expr) {
    children.setElementAt(expr, thisIndex);
  }

  protected void setChildren(ArrayExpression2 arr) throws ExpressionFailure {
    int c = arr.getArgCount();
    if (children == null) {
      children = new Vector(c);
      children.setSize(c);
    } else {
      // setSize truncates the list or pads it with nulls, and every slot is then overwritten from
      // arr.
      children.setSize(c);
    }
    for (int i=0; i<c; i++) {
      children.setElementAt(arr.getArg(i), i);
    }
  }
  
  protected void insertChild(int thisIndex, Expression expr) {
    if (children == null) {
      children = new Vector(1);
    }
    // Later children shift up by one. thisIndex may equal the current size, which appends.
    children.insertElementAt(expr, thisIndex);
  }

  public int getArgCount() {
    if (children == null) {
      return 0;
    } else {
      return children.size();
    }
  }

  public Expression getArg(int i) throws ExpressionFailure {
    if (children == null) {
      throw new ExpressionFailure("Bad child " + i, this);
    }
    Expression value = null;
    try {
      // Vector.elementAt signals a bad index with ArrayIndexOutOfBoundsException. That becomes an
      // ExpressionFailure, the same as for a null list.
      value = (Expression)children.elementAt(i);
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      throw new ExpressionFailure(
        "NonTerminalExpression: bad child " + i, this);
    }
    return value;
  }

  /**
     * Return true if all of the children compare equal.
     * Subclass must implement getArg() properly.
     */
    protected boolean childrenEqual(Expression o,
                                    MatchContext context,
                                    Environment env,
                                    boolean commit) {
        // Children are compared pairwise in order, and a different count never matches.
        int c = getArgCount();

        // Error -- trying to compare apples and oranges.
        if (o.getArgCount() != c) return false;

        try {
            for (int i=0; i<c; i++) {
                if (!getArg(i).isEquivalent(o.getArg(i), context, env,
                    commit)) return false;
            }
        } catch (ExpressionFailure ife) {
            // Should not happen
            System.err.println("NonTerminalExpression:  Unexpected "+
                               "InvalidChildException.\n  " +
                               ife);
            return false;
        }

        return true;
    }

    /**
     * Return true if a set of expressions compare, with all allowable
     * permutations on the order of the elements.  If neither expression
     * contains a placeholder, the children are compared in order.
     *
     * @param expr The other expression, with whose children we will compare.
     * @return true if all of the children compare, false if they do not.
     */
    protected boolean childrenEqualPermuted(Expression expr,
                                            MatchContext context,
                                            Environment env,
                                            boolean commit) {
        try {
            // Permutations are tried only when either side holds a placeholder. Otherwise the
            // children are compared in order.
            if (!SymbolicUtils.containsPlaceholder(this) &&
                !SymbolicUtils.containsPlaceholder(expr)) {
                return childrenEqual(expr, context, env, commit);
            }
        } catch (ExpressionFailure ife) {
           System.err.println("InvalidChildException in childrenEqualPermuted.");
        }

        // We loop over the larger of the two arrays and pick out elements
        // from the small array (if one exists).  Otherwise, we could end up
        // missing too many cases.

        if (expr.getArgCount() > getArgCount()) {
            // main must be the side with more children. Each of its children is assigned to one
            // child of the other, and several may be grouped onto the same one.
            return permutedEqual(expr, this, context, env, commit);
        } else {
            return permutedEqual(this, expr, context, env, commit);
        }
    }

  /**
   * This method is used by childrenEqualPermuted to try assignments of the
   * children of main to the children of alternate until one matches.
   * Several children of main assigned to the same child of alternate are
   * combined into one expression of main's type before comparison.
   */
  private static boolean permutedEqual(Expression main,
                                       Expression alternate,
                                       MatchContext context,
                                       Environment env,
                                       boolean commit) {
    // n is the number of children of main
    int n = main.getArgCount();
    // n2 is the number of children of alternate
    int n2 = alternate.getArgCount();

    // Reuse a permutation state stored in the context, if there is one.
    PermutationState state = (PermutationState)context.unify(main, alternate, env);
    Choice mark1 = context.currentFrame();
    // newState is true when unify returned a state stored earlier for this pair. Matching then
    // resumes from that state's current permutation instead of starting over.
    boolean newState = (state != null);

    // If we don't have a permutation state in the context already, then
    // create one.
    if (!newState) {
      // Create and initialize a permutation state
      state = new PermutationState(n, n2);

      // Advance to first permutation.
      if (!state.matchesNext(env)) {
        // No assignment uses every child of alternate, for example when alternate has no children.
        return false;
      }
    }

    int i; // Index on main
    int j; // Index on alternate
    boolean firstEntry = true;

    // Outer Loop: cycle through permutations.
    permutations:
    while (true) {
         // If we aren't in the first iteration, reset the frame in the
         // context before recording the new permutation.
         if (firstEntry) {
           // Records the binding so the context can come back to this state. A resumed state is
           // not recorded again on first entry.
           if (!newState) context.recordBinding(main, alternate, state, mark1);
           firstEntry = false;
         } else {
           context.applyFrame(state, false, env);
           context.recordBinding(main, alternate, state, mark1);
         }

      // Check the current permutation again as long as the context asks
      // for it.
      retry:
      while (true) {
          // Bindings made by a failed child comparison are rolled back to mark2.
          int mark2 = context.getMark();
          boolean match = true;

          for (j=0; j<n2; j++) {
            // Collects the children of main assigned to this child of
            // alternate, when there is more than one.
            ArrayExpression ga = null;
            int alternativeResults = state.counts[j];
            boolean gasSet;

            // More than one child of main is assigned here, so those children are collected and
            // compared as one expression.
            if (alternativeResults > 1) {
              ga = new ArrayExpression(state.counts[j]);
              gasSet = true;
            } else {
              gasSet = false;
            }

            compared: {
              failed: {
                try {
                  Expression candidate = alternate.getArg(j);
                  int n3 = 0;

                  for (i=0; i<n; i++) {
                    if (state.assignment[i] == j) {
                      if (!gasSet) {
                        // A single child of main is compared directly.
                        boolean eqTest;
                        if (alternativeResults == 0) {
                          System.err.println("AAAAAAAAAAAAAAGH!  Invalid state!");
                          context.printState(env);
                          eqTest = false;
                        } else if (SymbolicUtils.containsPlaceholder(candidate)) {
                          // The side holding a placeholder becomes the receiver of isEquivalent.
                          context.setCurrentFrame(state);
                          eqTest = candidate.isEquivalent(main.getArg(i), context, env, commit);
                        } else {
                          context.setCurrentFrame(state);
                          eqTest = main.getArg(i).isEquivalent(candidate, context, env, commit);
                        }

                        if (!eqTest) {
                          context.resetToMark(mark2);
                          match = false;
                          break failed;
                        }
                        break compared;
                      }

                      ga.add(main.getArg(i));
                      if (++n3 == alternativeResults) {
                        // All children of the group are collected; build
                        // one expression of main's type from them.
                        Expression group;
                        try {
                          // The group is rebuilt with main's type. For a product of a, b, c with
                          // assignment [0,0,1], the first child of alternate is compared against
                          // a*b.
                          group = ExpressionBuilder.construct(main.getTypeName(), ga, env);
                        } catch (ExpressionException ee) {
                          env.warn("NonTerminalExpression.childrenEqualPermuted: Evaluation Exception in constructing list.");
                          group = null;
                        }

                        boolean eqTest;
                        if (SymbolicUtils.containsPlaceholder(candidate)) {
                          context.setCurrentFrame(state);
                          eqTest = candidate.isEquivalent(group, context, env, commit);
                        } else {
                          context.setCurrentFrame(state);
                          eqTest = group.isEquivalent(candidate, context, env, commit);
                        }

                        if (!eqTest) {
                          context.resetToMark(mark2);
                          match = false;
                          break failed;
                        }
                        break compared;
                      }
                    }
                  }
                } catch (ExpressionFailure ife) {
                  System.err.println("InvalidChild in something.");
                }
                break compared;
              }

              // This child did not match.
              if (!state.isExhausted() && context.backtrack(state, env)) {
                // A failed child first lets the context backtrack within the current permutation.
                // Only when that gives nothing is the next assignment tried.
                continue retry;
              }

              if (!state.matchesNext(env)) {
                // No more available permutations -- the expressions don't
                // match.
                if (match) {
                  context.resetToMark(mark2);
                }

                // Kill our current state
                context.applyFrame(state, false, env);
                return false;
              }
              continue permutations;
            }
          }

          // All children matched.
          if (commit && match) {
            context.resetToMark(mark2);
          }
          return true;
      }
    }
  }

  /**
   * Keeps track of the state of a set of permutations.
   * For each child of the main expression, assignment holds the index of the
   * child of the other expression it is compared with.  Only assignments in
   * which every child of the other expression is used are produced.
   */
  private static class PermutationState implements Choice {

   /** The number of children of the main expression. */
    private int arity;

   /** The number of children of the other expression. */
    private int targetArity;

    /** For each child of main, the index of its assigned child. */
    private int[] assignment;

    /** For each child of the other expression, how many children are assigned to it. */
    private int[] counts;

  /** True if all permutations have been exhausted. */
  private boolean exhausted;

    /** Creates starting state, with an array of size n, each of which specifies 'p' choices. */
    public PermutationState(int n, int p) {
      this.arity = n;
      this.targetArity = p;
      assignment = new int[n];
      counts = new int[p];
      exhausted = false;

      // Initialize the state so that matchesNext() can just increment
      // the last cell to reach the first assignment.

      for (int i=0; i<n-1; i++) {
        assignment[i] = 0;
      }

      if (n > 0) {
        // The last cell starts at -1 so that the first matchesNext increments it to an
        // all-zero assignment.
        assignment[n-1] = -1;
      }
    }

    /** Advance to the next permutation. */
    public boolean matchesNext(Environment env) {
      // Loop through assignments until we get one that uses every target
      // or we can't generate any more.
      int uniqueCount;
      do {
        int i;
        // Counts like an odometer in base targetArity, with the last cell changing fastest, and
        // skips any assignment that leaves a target unused. For 3 children onto 2 targets this
        // gives 001, 010, 011, 100, 101, 110, skipping 000 and 111.
        for (i=arity-1; i>=0; i--) {
          if (++assignment[i] >= targetArity) {
            assignment[i] = 0;
          } else {
            break;
          }
        }

      // Every cell has wrapped to 0, so all assignments have been produced, and exhausted stays
      // set.
      if (i < 0) {
        exhausted = true;
          return false;
        }

        // Initialize counts
        for (int x=0; x<targetArity; x++) {
          counts[x] = 0;
        }

        // Count how many distinct targets are used.
        uniqueCount = 0;

        for (int y=0; y<arity; y++) {
          int v = assignment[y];

          if (counts[v] == 0) {
            uniqueCount++;
          }

          counts[v]++;
        }

      } while (uniqueCount != targetArity);

      return true;
    }

    /** Returns a key corresponding to the current permutation */
    public String describe() {
        // The key is the assignment digits run together, for example "011".
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<arity; i++) {
            sb.append(assignment[i]);
        }
        return new String(sb);
    }

  public boolean isExhausted() {
    return exhausted;
  }
  }


    /**
     * Computes the result of this expression in the runtime Environment
     * context and returns the value.
     *
     * @param env the environment in which to evaluate this expression.
     */
    public abstract Expression evaluate(Environment env) throws ExpressionException;

    /**
     * Returns true if the expression is constant, and thus might be eligible
     * for optimization.
     *
     * @return true if the expression is constant, and thus might be eligible
     * for optimization.
     */
    public abstract boolean isConstant();

    /**
     * Return true if two expressions compare.
     *
     * @param o The other expression.
     * @param context the MatchContext which we have to date.
     *
     * @return true if the expressions compare
     */
    public abstract boolean isEquivalent(Expression o, MatchContext context,
                                         Environment env, boolean commit);

    /**
     * Returns the type name of this Expression for pretty-printing purposes
     *
     * @return The type name of this Expression, suitable for printing
     */
    public abstract String getTypeName();
}
