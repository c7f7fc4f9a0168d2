/*
 * Formats a unit value with the converter expression bound to its dimension exponents in the
 * environment's symbol bindings. If there is no binding, if the conversion returns null, or if it
 * throws, a warning is printed where one applies and the basic unit formatting is used instead.
 */
package calrira.formatter;

import calrira.expr.ConvertExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.UnitValue;
import calrira.interval.NumericException;
import calrira.units.Exponents;

/**
 * Formats unit values with the default converter bound to their dimensions,
 * if there is one.
 */
public class DefaultConverterFormatter extends BasicExpressionFormatter {

  public String formatUnitValue(UnitValue u, Environment env,
                                 boolean nested) {
    // Get the unit's dimensions.
    Exponents sunit = u.getUnit2().getUnit();
    
    // A null value means no converter is bound to these exponents.
    Expression converter = env.getSymbolBindings().getValue(sunit);
    
    if (converter != null) {
      try {
        String result = ConvertExpression.convert(u, converter, env);
        
        if (result != null)
          return result;
        else
          env.printMessage("Warning:  Error in default converter--returned null.");
      } catch (ExpressionException ee) {
        env.printMessage("Warning:  Error in default converter.");
      } catch (NumericException ne) {
        env.printMessage("Warning:  Error in default converter:\n " + ne);
      }
    }

    // This is reached whenever the converter is missing or gives no text.
    return super.formatUnitValue(u, env, nested);
  }
}
