package calrira.expr;

/**
 * A read only expression.
 */

public class ReadOnlyExpression implements Accumulator {
  private Expression value;

  public ReadOnlyExpression(Expression value) {
    this.value = value;
  }

  /**
   * Always refuses the value, since this expression cannot be modified.
   *
   * @param value the Expression to accumulate.
   */
  public void accept(Expression value) throws AssignmentException
  {
    // Every assignment is refused. The exception carries the rejected value, and result keeps
    // returning the value given at construction.
    throw new AssignmentException(
      "Cannot modify the value of this symbol.", value);
  }

  /**
   * Return the result of the accumulation.
   *
   * @return the value accumulated.
   */
  public Expression result() { return value; }

  /**
   * Return true if the accumulation is complete, and no more values should
   * be accepted.
   *
   * @return false always
   */
  public boolean isComplete() { return false; }

}
