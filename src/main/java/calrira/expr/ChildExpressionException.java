/*
 * An ExpressionFailure subtype with no state of its own; it passes the message and expression on
 * and marks child-access failures by its type.
 */
package calrira.expr;

/** Thrown when an operation on a child or a part of an expression
 * cannot be carried out. */
public class ChildExpressionException extends ExpressionFailure {
  /**
   * Passes the message and the related expression straight to the superclass.
   */
  public ChildExpressionException(String msg, Expression ex) {
    super(msg, ex);
  }
}
