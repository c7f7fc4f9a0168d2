package calrira.expr;

/** A special, but still catchable, exception signalling that an
 * operation on an expression failed. */
public class ExpressionFailure extends ExpressionException {
  /**
   * Catchable like any ExpressionException; getArg declares it separately.
   */
  public ExpressionFailure(String msg, Expression ex) {
    super(msg, ex);
  }
}
