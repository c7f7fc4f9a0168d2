package calrira.expr;

/** Remembers the state of an enumeration of results. */
public interface Enumerator {
  /** Returns the next result. */
  public Expression nextMatch(Environment context) throws ExpressionException;

  /** Release resources associated with this object. */
  public void release();
}
