/*
 * Gives default text for each kind of expression, and subclasses can override single methods.
 * Compound kinds such as function calls, lists, enumerations and operators format their children
 * through the inherited formatExpression, so overrides also apply to the children. When fetching a
 * child fails, the error is reported through env and an error string replaces the partial output.
 * The display switches and unit delimiters are static, so the setters change the output of every
 * instance at once.
 */
package calrira.formatter;

import calrira.date.JulianDate;
import calrira.expr.ArrayExpression2;
import calrira.expr.BooleanExpression;
import calrira.expr.StringExpression;
import calrira.expr.DateValueExpression;
import calrira.expr.Environment;
import calrira.expr.EnumerableExpression;
import calrira.expr.Enumerator;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.GraphicsExpression;
import calrira.expr.Operator;
import calrira.expr.SymbolExpression;
import calrira.expr.Truthable;
import calrira.expr.UndefinedExpression;
import calrira.expr.UnitValue;
import calrira.expr.VoidExpression;
import calrira.function.BuiltinFunctions;
import calrira.function.FunctionCall;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 * This is the basic formatter that supports all fundamental Calrira objects.
 * Subclasses can override specific methods to provide different formatting
 * for these items.
 */
public class BasicExpressionFormatter extends AbstractExpressionFormatter {

  /**
   * If this is set to true, nested symbolic expressions are marked as undefined
   * symbols in the output.  (Static)
   */
  private static boolean markUndefinedSymbols = true;

  /**
   * Controls whether the name of the unit type is shown in parentheses after
   * the units.
   */
  private static boolean showUnits = true;

  /**
   * Text placed before the unit type name.
   */
  private static String prefix = "(";
  /**
   * Text placed after the unit type name.
   */
  private static String suffix = ")";

  public String getName2 () {
    return "Output";
  }

  public String getDescription() {
    return "Formats expressions in Calrira's default output format.";
  }

  /**
   * For a value with a dimension, the unit type name is appended between the prefix and the
   * suffix, as in "5 m (length)" with the default delimiters. If the type has no name, "(unknown
   * unit type)" is appended instead. A dimensionless value, or one formatted while showUnits is
   * false, gets only the number and the short unit text.
   */
  public String formatUnitValue(UnitValue uv, Environment env,
                                 boolean nested){
    Quantity2 unit = uv.getUnit2();
  	StringBuffer sb = new StringBuffer( UnitMath2.format(unit, env.getEvalContext()) );

  	if (showUnits && !( UnitMath2.isDimensionless(unit) ) ) {
  	  final String unitName = env.getUnitTypes().nameOf(unit.getUnit());
  	  if (unitName != null)
  	    sb.append( " " + prefix + unitName + suffix );
  	  else
          sb.append( " " + prefix + "unknown unit type" + suffix );
  	}

  	return new String(sb);
  }

  public String formatCodeBlock(DateValueExpression c, Environment env,
                                 boolean nested) {
    // Formatted by the environment's date formatter.
    JulianDate jd = c.getDate();
    // The second argument passed to the date formatter is null.
    return env.getDateFormatter().format(jd, null, env);
  }

  public String formatFunctionCall(FunctionCall fc, Environment env,
                                    boolean nested) {
    // The loop starts at index 1, so argument 0 never appears. A call with three arguments prints
    // as name[arg1, arg2], and the comma check uses i > 1 because index 1 is printed first.
    StringBuffer buf = new StringBuffer( fc.getName() + "[");

    int numArgs = fc.getArgCount();
    try {
      for (int i=1; i<numArgs; i++) {
        // Arguments after the first are separated by commas.
        if (i > 1)
          buf.append(", ");

        // Each argument is formatted as top-level (nested is false), so symbols inside a call are
        // not marked as undefined.
        buf.append( formatExpression(fc.getArg(i), env, false) );
      }
    } catch (ExpressionFailure ee) {
      env.printMessage("Bad child in BasicExpressionFormatter.formatFunctionCall");
      return "Error in BasicExpressionFormatter.formatFunctionCall";
    }

    buf.append("]");

	return new String(buf);
  }

  public String formatStringLiteral(StringExpression s, Environment env,
                                      boolean nested) {
    return s.getValue();
  }


  public String formatEmpty(VoidExpression v, Environment env, boolean nested) {
    return "";
  }

  public String formatUndef(UndefinedExpression u, Environment env,
                             boolean nested) {
    return "undef";
  }

  public String formatSymbol(SymbolExpression s, Environment env,
                              boolean nested) {
    // Only nested symbols get the marker, so x inside a larger expression reads "x (undefined
    // symbol)", while x on its own reads "x".
    if (nested && markUndefinedSymbols)
      return s.getSymbolName() + " (undefined symbol)";
    else
      return s.getSymbolName();
  }

  public String formatBoolean(Truthable b, Environment env, boolean nested) {
     // Equality is checked against the two constants only. Any other Truthable gets the fallback
     // text, and that includes Operators that implement Truthable, because dispatch sends them
     // here.
     if (b.equals(BooleanExpression.TRUE))
       return "true";
     else if (b.equals( BooleanExpression.FALSE))
  	 return "false";
     else
       return "BooleanExpression is not true or false?!";
  }

  public String formatEnumerating(EnumerableExpression e, Environment env,
                                   boolean nested) {
  	// The enumerator starts as null so that the finally block releases it only when enumerate
  	// succeeded.
  	Enumerator enumerator = null;
  	Expression value;

    StringBuffer buf = new StringBuffer( "[" );

  	int index = 0;

    try {
      enumerator = e.enumerate(env);

      do {
        // nextMatch returning null ends the loop. An enumeration with no matches gives "[]", and
        // index counts the printed items so that commas go only between them.
        value = enumerator.nextMatch(env);

        if (value != null) {
          if (index > 0)
            buf.append(", ");

          index++;
          buf.append( formatExpression(value, env, false) );
        }
      } while (value != null);
    } catch (ExpressionException ee) {
      env.printMessage("Error in BasicExpressionFormatter.formatEnumerating in evaluation");
      return "Error in BasicExpressionFormatter.formatEnumerating in evaluation " + ee;
  	} finally {
  	  // Release runs on success and on error alike, after the error string has been computed.
  	  if (enumerator != null) {
        enumerator.release();
  	  }
    }

    buf.append( "]" );
  	return new String(buf);
  }

  /**
   * Writes the elements as "[a, b, c]" with children formatted as top-level, and gives "[]" when
   * the list has no arguments.
   */
  public String formatList(ArrayExpression2 s, Environment env, boolean nested) {
  	StringBuffer buf = new StringBuffer("[");

  	int len = s.getArgCount();
  	try {
      for (int i=0; i<len; i++) {
        if (i > 0)
          buf.append(", ");

        buf.append( formatExpression(s.getArg(i), env, false));
      }
    } catch (ExpressionException ee) {
      env.printMessage("Error in BasicExpressionFormatter.formatList");
      return "Error in BasicExpressionFormatter.formatList " + ee;
    }
    buf.append("]");

  	return new String(buf);
  }

  /**
   * Operands are joined by the symbol with no spaces. A single operand gets the symbol in front
   * when associativity is 1 and after it when associativity is -1, so "-" with associativity 1 on
   * x gives "-x". Children keep the operator's own nested flag.
   */
  public String formatOperator(Operator o, Environment env, boolean nested) {
  	String symbol = o.getSymbol();
    StringBuffer buf = new StringBuffer();

    int len = o.getArgCount();

    // Associativity 1: a single operand follows the symbol.
    if (len == 1 && o.getAssociativity() == 1)
      buf.append(symbol);

    for (int i=0; i<len; i++) {
      if (i > 0)
        buf.append(symbol);

      try {
        Expression e = o.getArg(i);

        // This block handles the case where an operator needs parentheses
        // around it to disambiguate.
        boolean parensNeeded = false;
        // Use min value so this evaluates to false unless then value is set
        // below and complied with.
        int precedence = Integer.MIN_VALUE;

        if (e instanceof Operator) {
          parensNeeded = true;
          precedence = ((Operator)e).getPrecedence();
        }

        if (BuiltinFunctions.isDimensionless(e))
          precedence = 500;

        if ((i == 0) && BuiltinFunctions.isReal(e))
          precedence =  500;

        // Every child Operator is parenthesized unless the parent's associativity is -1. Otherwise
        // parentheses appear only when the parent's precedence is greater than the child's.
        // Dimensionless children, and a real first operand, count as precedence 500, so a parent
        // of precedence 600 writes its real first operand x as "(x)".
        if ((parensNeeded && o.getAssociativity() != -1)
            || (precedence != Integer.MIN_VALUE && o.getPrecedence() > precedence))
           buf.append( "(" + formatExpression(e, env, nested) + ")" );
        else
           buf.append( formatExpression(e, env, nested) );
      } catch (ExpressionException ee) {
        env.printMessage("Error in BasicExpressionFormatter.formatOperator");
        return "Error in BasicExpressionFormatter.formatOperator " + ee;
      }
    }

    // Associativity -1: a single operand precedes the symbol.
    if (len == 1 && o.getAssociativity() == -1)
      buf.append(symbol);

    return new String(buf);
  }

  public String formatGraphics(GraphicsExpression g, Environment env, boolean nested) {
    return "-Graphics Expression: use its .show[] method to display when finished.-";
  }

  /**
   * This static flag is read by formatSymbol on every instance.
   */
  public static void setMarkUndefinedSymbols(boolean state) {
    markUndefinedSymbols = state;
  }

  public static void setShowUnits(boolean state) {
    showUnits = state;
  }

  /**
   * These delimiters surround the unit type name in formatUnitValue, for example "[" and "]" give
   * "5 m [length]".
   */
  public static void setUnitDelimiters(String first, String last) {
    prefix = first;
    suffix = last;
  }
}
