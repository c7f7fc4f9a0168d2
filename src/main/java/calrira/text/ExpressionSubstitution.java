/*
 * Acts as an ORO regex substitution that replaces each match with the formatted value of a Calrira
 * expression. For each match, the groups are bound as string values in a new context frame, which
 * is pushed onto the environment while the expression is evaluated. The expression text is parsed
 * on the first match and reused after that. setEnvironment must be called before any matching,
 * because binding errors, parsing, evaluation and output all go through the environment. Failures
 * are printed through the environment, and nothing is appended for that match.
 */
package calrira.text;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcher;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.ContextFrame;
import calrira.expr.VariableBindings;
import calrira.expr.Expression;
import calrira.expr.StringExpression;
import calrira.expr.AssignmentException;

public class ExpressionSubstitution implements org.apache.oro.text.regex.Substitution {
   /**
    * Must be set before appendSubstitution runs; it is used for every step.
    */
   private Environment environment;

   private String expression;
   /**
    * Null until the first match parses the expression; it is then reused for later matches.
    */
   private Expression compiledExpression;

   public ExpressionSubstitution(String e) {
      expression = e;
      compiledExpression = null;
   }


   public void setEnvironment(Environment e) {
      environment = e;
   }

   public void appendSubstitution(StringBuffer strBuf,
                        MatchResult matchResult,
                        int substitutionCount,
                        org.apache.oro.text.regex.PatternMatcherInput input,
                        PatternMatcher match,
                        org.apache.oro.text.regex.Pattern p) {
      int i;
      VariableBindings context;

      int numGroups = matchResult.groups();

      context = new ContextFrame();

      try {
         // Define $0, $1, ... as the matched groups.
         for (i = 0; i < numGroups; ++i) {
            // groups() includes group 0, so for pattern (a)(b) matching "ab" this binds $0="ab",
            // $1="a" and $2="b".
            context.defineValue("$" + Integer.toString(i),
                                 new StringExpression(matchResult.group(i)));
         }
      } catch (AssignmentException ae) {
         // A failed binding is only reported; evaluation still goes ahead with whatever names were
         // bound.
         environment.outputln("CalriraSubstitutionExpression: " + ae);
      }

      // Parse the expression once; a parse failure is reported and the match is skipped.
      try {
         if (compiledExpression == null) {
            compiledExpression = environment.parse(expression);
         }
      } catch (Exception e) {
         environment.outputln("CalriraExpressionSubstitution: " + e);
         return;
      }
      // The parser has already reported a failed parse that left no expression.
      if (compiledExpression == null)
         return;

      try {
         // The frame is pushed so the expression can resolve $n, and the finally block pops it
         // even when evaluation throws.
         environment.addContextFrame(context, false);

         Expression result = compiledExpression.evaluate(environment);

         strBuf.append(environment.format(result));
      } catch (ExpressionException ee) {
         environment.outputln("CalriraExpressionSubstitution: " + ee);
      } finally {
         environment.removeContextFrame();
      }
   }
}
