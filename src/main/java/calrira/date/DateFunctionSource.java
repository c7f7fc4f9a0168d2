/*
 * Fills a FunctionTable named DateFunctionSource with two builtins. "now" reads the system clock
 * on every call, and "parseDate" turns strings into dates through the environment's date parser.
 * Both are registered from the constructor, so the table is complete as soon as it is built.
 */
package calrira.date;

import calrira.expr.ArgumentException;
import calrira.expr.StringExpression;
import calrira.expr.DateExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.UndefinedExpression;
import calrira.function.AbstractFunction;
import calrira.function.FunctionTable;
import calrira.function.MapOverListFunction;

import java.util.Date;

/**
 * This class defines the date builtin functions: "now", the current
 * moment, and "parseDate", which reads a string with the date formats of
 * the environment's date parser.
 */
public class DateFunctionSource extends FunctionTable {

   public DateFunctionSource() {
      super("DateFunctionSource");

      registerFunctions();
   }

   private void registerFunctions() {

      registerFunction("now", new AbstractFunction(0, false) {
         public Expression evaluateBody(Environment env, Expression args) {
            // A new Date is taken on every evaluation, so two calls of now[] can give different
            // moments.
            return new DateExpression(new CalendarDate(new Date()));
         }
      });

      // applyToElement handles one element at a time, and the function table wraps it as
      // "parseDate".
      registerFunction("parseDate", new MapOverListFunction(false) {
         protected Expression applyToElement(Environment env, Expression e)
					   throws ExpressionException {
            // An element that is not a string is an argument error. Text that is a string but
            // unreadable gives undefined instead.
            if (!(e instanceof StringExpression))
               throw new ArgumentException(
						"Argument to parseDate[] must be a string.", e);

            // Text that no date format reads gives UndefinedExpression.
            JulianDate date = env.getDateParser().parse(
                ((StringExpression)e).getValue());

            // A null from the parser becomes undefined rather than an exception.
            if (date != null)
               return new DateExpression(date);
            else
               return UndefinedExpression.INSTANCE;
         }
      });
   }
}
