package calrira.formatter;

import calrira.expr.Environment;
import calrira.expr.Expression;

/**
 * This interface is used for classes that format expressions as strings.
 */
public interface ExpressionFormatter {
  /**
   * Returns a short name for the formatter.
   */
  public String getName2();

  /**
   * Returns a more detailed description of the formatter.
   */
  public String getDescription();

  /**
   * This method formats an expression as a string.
   * @param e expression to be formatted.
   * @param env environment used for formatting.
   * @param nested <code>true</code> if the expression is nested in a larger
   *        expression.  This information may be used to modify formatting.
   */
  public String formatExpression(Expression e, Environment env, boolean nested);

}
