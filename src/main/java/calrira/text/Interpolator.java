/*
 * Scans a string once from left to right, copying plain characters and replacing each $name or
 * ${...} span with text from the environment. hasInterpolation is a cheap pre-check that uses the
 * same name-start rule. Lookups and evaluation never throw out of the class: any failure becomes
 * null, and interpolate then copies the original span unchanged.
 */
package calrira.text;

import calrira.expr.Accumulator;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;

/**
 * Interpolates values into string literals.  In a string, <code>$name</code>
 * is replaced by the value of the variable <code>name</code>, and
 * <code>${expression}</code> by the value of the expression.  Strings are
 * inserted as their text, other values as they are formatted for output.
 * A <code>$name</code> that names no variable, and an expression that
 * cannot be evaluated, are left in the string as written.
 */
public class Interpolator {

   private Interpolator() {}

   /**
    * Returns true if the string contains something to interpolate: a '$'
    * followed by a name or by '{'.
    */
   public static boolean hasInterpolation(String s) {
      int idx = s.indexOf('$');
      // A '$' in the last position is never tested, since nothing follows it. A '$' that is not
      // followed by a name or '{' is skipped and the search goes on, so "a$$b" returns true
      // because of "$b".
      while (idx != -1 && idx < s.length() - 1) {
         char c = s.charAt(idx + 1);
         if (c == '{' || isNameStart(c))
            return true;
         idx = s.indexOf('$', idx + 1);
      }
      return false;
   }

   /**
    * Returns the string with each variable and expression replaced by its
    * current value in the environment.
    */
   public static String interpolate(String s, Environment env) {
      StringBuffer result = new StringBuffer();
      int len = s.length();
      int i = 0;

      while (i < len) {
         char c = s.charAt(i);
         // A trailing '$' has no following character, so it is copied as is.
         if (c != '$' || i == len - 1) {
            result.append(c);
            i++;
            continue;
         }

         char next = s.charAt(i + 1);
         if (next == '{') {
            // The first '}' ends the expression, so braces cannot nest: in "${f[{1}]}" the
            // expression text is "f[{1".
            int close = s.indexOf('}', i + 2);
            if (close == -1) {
               // No closing brace: the rest is plain text.
               result.append(s.substring(i));
               break;
            }

            String value = evaluateText(s.substring(i + 2, close), env);
            // On failure the whole span from '$' through '}' is kept as written.
            result.append(value != null ? value : s.substring(i, close + 1));
            i = close + 1;
         } else if (isNameStart(next)) {
            // next already passed isNameStart, so the name has at least one character. The scan
            // stops at the first non-name character, so "$x.y" reads the name x.
            int end = i + 2;
            while (end < len && isNamePart(s.charAt(end)))
               end++;

            String value = variableText(s.substring(i + 1, end), env);
            result.append(value != null ? value : s.substring(i, end));
            i = end;
         } else {
            // A '$' followed by a digit, space or other non-name character is literal.
            result.append(c);
            i++;
         }
      }

      return new String(result);
   }

   /** The value of the named variable as text, or null if there is none. */
   private static String variableText(String name, Environment env) {
      try {
         // A variable that is missing, or whose Accumulator is null, counts as absent, and the
         // span stays as written.
         if (!env.hasVariable(name))
            return null;

         Accumulator acc = env.lookup(name, false);
         if (acc == null)
            return null;

         return toText(acc.result(), env);
      } catch (Exception e) {
         return null;
      }
   }

   /** The value of the expression as text, or null if it fails. */
   private static String evaluateText(String source, Environment env) {
      try {
         Expression expr = env.parse(source);
         if (expr == null)
            return null;
         return toText(expr.evaluate(env), env);
      } catch (Exception e) {
         return null;
      }
   }

   private static String toText(Expression value, Environment env) {
      if (value == null)
         return null;
      // Strings are inserted as their bare value and do not pass through env.format.
      if (value instanceof StringExpression)
         return ((StringExpression) value).getValue();
      return env.format(value);
   }

   private static boolean isNameStart(char c) {
      // Java identifiers allow '$', so it is excluded here; otherwise "$a$b" would read as the
      // single name "a$b" instead of two variables.
      return c != '$' && Character.isJavaIdentifierStart(c);
   }

   private static boolean isNamePart(char c) {
      return c != '$' && Character.isJavaIdentifierPart(c);
   }
}
