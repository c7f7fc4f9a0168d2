package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This is the common type of every node. Children are reached by index from 0 to getArgCount() -
 * 1. Callers test evaluate's result with instanceof to decide how to continue.
 */
public interface Expression {
   /** Evaluates this expression in the given environment. */
   public Expression evaluate(Environment context) throws ExpressionException;

   /** Returns the number of children of this expression. */
   public int getArgCount();

   /** Gets the argument corresponding to a particular index. */
   public Expression getArg(int index) throws ExpressionFailure;

   /** Returns true if this expression is constant. */
   public boolean isConstant();

   /** Compare this to another expression and return true if they are
    * equivalent.
    * @param e The object to compare to the current instance.
    * @param mc The context in which variables are declared.
    * @param context The context in which the comparison is being performed.
    * @param checkPriority Whether or not comparisons should take into
    * account whether the priorities of the two are identical.
    * @return True if 'this' is equivalent to e. False otherwise. */
   public boolean isEquivalent(Expression e, MatchContext mc, Environment context, boolean checkPriority);

   /** Return the name of the type of this expression */
   public String getTypeName();
}
