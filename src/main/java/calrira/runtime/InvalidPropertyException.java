/*
 * Signals an expression error for a named property, prefixing the message with "Invalid property:
 * " and attaching the offending expression.
 */
package calrira.runtime;

import calrira.expr.Expression;
import calrira.expr.ExpressionException;

public class InvalidPropertyException extends ExpressionException {
  public InvalidPropertyException(String propName, Expression context) {
    super("Invalid property: " + propName, context);
  }
}
