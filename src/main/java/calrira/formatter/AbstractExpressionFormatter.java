/*
 * Formats an expression tree as text by testing its runtime type against a fixed chain of
 * instanceof checks and passing it to the one abstract method for that type. Subclasses supply
 * those methods and call formatExpression again for child expressions, so formatting recurses down
 * the tree. Each call passes the same Environment and a nested flag. formatUnknown catches any
 * type no branch matches and prints the class name with its arguments.
 */
package calrira.formatter;

import calrira.expr.ArrayExpression2;
import calrira.expr.StringExpression;
import calrira.expr.DateValueExpression;
import calrira.expr.Environment;
import calrira.expr.EnumerableExpression;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.GraphicsExpression;
import calrira.expr.Operator;
import calrira.expr.SymbolExpression;
import calrira.expr.Truthable;
import calrira.expr.UndefinedExpression;
import calrira.expr.UnitValue;
import calrira.expr.VoidExpression;
import calrira.function.FunctionCall;

/**
 * Implementing both interfaces lets one object answer the general formatExpression call and each
 * per-type call that subclasses override.
 */
public abstract class AbstractExpressionFormatter
  implements ExpressionFormatter, ExpressionTypeFormatter {

  /**
   * Format an expression.  nested should be true if this expression is being
   * formatted as part of a larger expression.  This may be used to modify
   * (for example) how undefined symbols are displayed.
   */
  public String formatExpression(Expression e, Environment env, boolean nested) {
    // Order matters because the first matching branch wins. An expr.ExpressionFormatter always formats
    // itself, and a Truthable that is also an Operator is formatted as a boolean.
    if (e instanceof calrira.expr.ExpressionFormatter) {
      return ((calrira.expr.ExpressionFormatter) e).format( env, nested );
    } else if (e instanceof StringExpression) {
      return formatStringLiteral((StringExpression)e, env, nested);
    } else if (e instanceof UnitValue) {
      return formatUnitValue((UnitValue)e, env, nested);
    } else if (e instanceof DateValueExpression) {
      return formatCodeBlock((DateValueExpression)e, env, nested);
    } else if (e instanceof FunctionCall) {
      return formatFunctionCall((FunctionCall)e, env, nested);
    } else if (e instanceof VoidExpression) {
      return formatEmpty((VoidExpression)e, env, nested);
    } else if (e instanceof UndefinedExpression) {
      return formatUndef((UndefinedExpression)e, env, nested);
    } else if (e instanceof SymbolExpression) {
      return formatSymbol((SymbolExpression)e, env, nested);
    } else if (e instanceof Truthable) {
      return formatBoolean((Truthable)e, env, nested);
    } else if (e instanceof Operator) {
      // Operator is tested before EnumerableExpression and ArrayExpression2, so an expression that
      // is both an Operator and one of those is written as an operator.
      return formatOperator((Operator)e, env, nested);
    } else if (e instanceof EnumerableExpression) {
      return formatEnumerating((EnumerableExpression)e, env, nested);
    } else if (e instanceof ArrayExpression2) {
      return formatList((ArrayExpression2)e, env, nested);
    } else if (e instanceof GraphicsExpression) {
      // A null expression fails every instanceof test and lands in formatUnknown, which handles
      // the null case.
      return formatGraphics((GraphicsExpression)e, env, nested);
    } else {
      // Unknown expression type
      return formatUnknown(e, env, nested);
    }
  }

  /**
   * There is one abstract method for each branch of formatExpression, with the same Environment
   * and nested arguments that were passed in.
   */
  public abstract String formatUnitValue(UnitValue u, Environment env,
                                         boolean nested);
  public abstract String formatCodeBlock(DateValueExpression c, Environment env,
                                         boolean nested);
  public abstract String formatFunctionCall(FunctionCall f, Environment env,
                                            boolean nested);
  public abstract String formatStringLiteral(StringExpression s, Environment env,
                                              boolean nested);
  public abstract String formatEmpty(VoidExpression v, Environment env, boolean nested);
  public abstract String formatUndef(UndefinedExpression u, Environment env,
                                     boolean nested);
  public abstract String formatSymbol(SymbolExpression s, Environment env, boolean nested);
  public abstract String formatBoolean(Truthable b, Environment env, boolean nested);
  public abstract String formatEnumerating(EnumerableExpression e, Environment env,
                                           boolean nested);
  public abstract String formatList(ArrayExpression2 v, Environment env, boolean nested);
  public abstract String formatOperator(Operator v, Environment env, boolean nested);
  public abstract String formatGraphics(GraphicsExpression v, Environment env, boolean nested);

  /**
   * The result has the form fully.qualified.ClassName(arg0, arg1), for example "pkg.Foo(a, b)" for
   * two arguments. A null expression prints a message through env and returns that message, so env
   * must not be null even then.
   */
  public String formatUnknown(Expression e, Environment env, boolean nested) {
    if (e == null) {
      env.printMessage("BasicExpressionFormatter.formatUnknown passed null expression!");
      return "BasicExpressionFormatter.formatUnknown passed null expression!";
    }

    StringBuffer buf = new StringBuffer( e.getClass().getName() + "(" );

    int numArgs = e.getArgCount();
    try {
      for (int i=0; i<numArgs; i++) {
        if (i > 0)
          buf.append(", ");

        // Arguments are formatted with nested set to true, which can change how child symbols
        // appear.
        buf.append( formatExpression(e.getArg(i), env, true) );
      }
    } catch (ExpressionException ee) {
      // An ExpressionException from getArg drops the text built so far and returns an error string
      // in its place.
      env.printMessage("Error in BasicExpressionFormatter.formatUnknown");
      return "Error in BasicExpressionFormatter.formatUnknown " + ee;
    }

    buf.append(")");

    return new String(buf);
  }
  
  /**
   * The name and the description stay abstract, so each concrete formatter supplies its own.
   */
  public abstract String getName2();
  public abstract String getDescription();
}
