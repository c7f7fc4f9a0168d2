package calrira.text;

import b.a.a.b.a.m;
import b.a.a.b.a.n;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.ContextFrame;
import calrira.expr.VariableBindings;
import calrira.expr.Expression;
import calrira.expr.StringExpression;
import calrira.expr.AssignmentException;

public class ExpressionSubstitution implements b.a.a.b.a.j {
   private Environment environment;

   private String expression;
   private Expression compiledExpression;

   public ExpressionSubstitution(String e) {
      expression = e;
      // The expression is parsed on first use, because the environment is only supplied later
      // through setEnvironment.
      compiledExpression = null;
   }


   /**
    * This must be called before the first substitution, since every step of a uses this
    * environment.
    */
   public void setEnvironment(Environment e) {
      environment = e;
   }

   public void a(StringBuffer strBuf,
                        m matchResult,
                        int substitutionCount,
                        b.a.a.b.a.b_2 input,
                        n match,
                        b.a.a.b.a.g p) {
      int i;
      VariableBindings context;

      int numGroups = matchResult.a();

      // A fresh frame per match keeps one match's $-variables out of the next.
      context = new ContextFrame();

      try {
         // Define $0, $1, ... as the matched groups.
         for (i = 0; i < numGroups; ++i) {
            context.defineValue("$" + Integer.toString(i),
                                 new StringExpression(matchResult.for_(i)));
         }
      } catch (AssignmentException ae) {
         environment.output("CalriraSubstitutionExpression: " + ae);
      }

      // Parse the expression once; parse failures are ignored here.
      try {
         // The expression is parsed at most once per instance. If parsing fails, the field stays
         // null and parsing is tried again on the next match.
         if (compiledExpression == null) {
            compiledExpression = environment.parse(expression);
         }
      } catch (Exception e) { }

      try {
         environment.addContextFrame(context, false);

         Expression result = compiledExpression.evaluate(environment);

         strBuf.append(environment.format(result));
      } catch (ExpressionException ee) {
         environment.output("CalriraExpressionSubstitution: " + ee);
      } finally {
         // This always pops the frame pushed above, even when evaluation fails.
         environment.removeContextFrame();
      }
   }
}
