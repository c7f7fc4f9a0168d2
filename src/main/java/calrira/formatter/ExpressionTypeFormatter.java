/*
 * Declares one formatting method for each kind of expression, each taking the environment and a
 * nested flag. AbstractExpressionFormatter implements this interface and chooses which method to
 * call from the runtime type of the expression.
 */
package calrira.formatter;

import calrira.expr.ArrayExpression2;
import calrira.expr.StringExpression;
import calrira.expr.DateValueExpression;
import calrira.expr.Environment;
import calrira.expr.EnumerableExpression;
import calrira.expr.GraphicsExpression;
import calrira.expr.Operator;
import calrira.expr.SymbolExpression;
import calrira.expr.Truthable;
import calrira.expr.UndefinedExpression;
import calrira.expr.UnitValue;
import calrira.expr.VoidExpression;
import calrira.function.FunctionCall;

/**
 * This is an additional public interface that allows classes to provide specific
 * formatting methods for each type of expression.
 */
public interface ExpressionTypeFormatter {
  public String formatUnitValue(UnitValue u, Environment env,
                                 boolean nested);
  /**
   * DateValueExpression values are sent to this method.
   */
  public String formatCodeBlock(DateValueExpression c, Environment env,
                                 boolean nested);
  public String formatFunctionCall(FunctionCall f, Environment env,
                                    boolean nested);
  /**
   * Called for StringExpression values.
   */
  public String formatStringLiteral(StringExpression s, Environment env,
                                      boolean nested);
  public String formatEmpty(VoidExpression v, Environment env, boolean nested);
  public String formatUndef(UndefinedExpression u, Environment env,
                             boolean nested);
  public String formatSymbol(SymbolExpression s, Environment env, boolean nested);
  /**
   * This method also receives Operators that implement Truthable, because the dispatcher checks
   * Truthable first.
   */
  public String formatBoolean(Truthable t, Environment env, boolean nested);
  public String formatEnumerating(EnumerableExpression e, Environment env,
                                   boolean nested);
  public String formatList(ArrayExpression2 v, Environment env, boolean nested);
  public String formatOperator(Operator v, Environment env, boolean nested);
  public String formatGraphics(GraphicsExpression v, Environment env, boolean nested);
}
