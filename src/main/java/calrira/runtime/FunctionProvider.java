package calrira.runtime;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

/**
 * A FunctionProvider returns a value in response to a named call.
 * It returns null if it does not handle the name.
 */
public interface FunctionProvider {

  /**
   * Used as an identity key; providers with equal names are treated as duplicates.
   */
  public String getName();

  /**
   * Invoke the method with the arguments and evaluated in the given
   * environment.
   */
  public Expression invoke(String name,
                           calrira.expr.ArrayExpression2 args,
                           Environment env)
    throws ExpressionException;
}
