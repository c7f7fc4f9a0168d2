/*
 * Gives leaf expressions a fixed child count of zero and makes every child access fail.
 * Evaluation, constancy, matching and the type name are left to each subclass.
 */
package calrira.expr;

import calrira.rule.MatchContext;

/**
 * A base class for expressions which have no children.
 */

public abstract class TerminalExpression implements Expression {

  public TerminalExpression() {
  }

  /**
   * A terminal expression has no children.
   */
  public int getArgCount() {
    return 0;
  }

  /**
   * Every index is a bad child, because there are no children.
   */
  public Expression getArg(int i) throws ExpressionFailure {
    // Callers that check getArgCount first never reach this; the exception carries the requested
    // index and this node.
    throw new ExpressionFailure("TerminalExpression: bad child " + i, this);
  }

  public abstract Expression evaluate(Environment env) throws ExpressionException;

  public abstract boolean isConstant();

  public abstract boolean isEquivalent(Expression o, MatchContext context,
                                       Environment env, boolean checkPriority);

  public abstract String getTypeName();
}
