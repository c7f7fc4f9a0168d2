package calrira.expr;

import calrira.function.FunctionDefinition;

/**
 * Expressions which have a scope.
 */

public interface ScopedExpression {
  /**
   * Returns the function definition that gives this expression its scope.
   */
  public FunctionDefinition getScope();
}
