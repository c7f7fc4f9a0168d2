package calrira.text;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.Expression;
import calrira.expr.Substitution;
import calrira.expr.TerminalExpression;
import calrira.rule.MatchContext;

/** A regular-expression substitution expression. */

public class RegexSubstitution extends TerminalExpression implements Substitution {
   /** Shared cache of compiled patterns. */
   private static org.apache.oro.text.PatternCacheLRU patternCache;

   private static final int CACHE_LIMIT = 100;
   static {
      // This cache is separate from the one in RegexExpression, so patterns compiled there are not
      // shared here.
      patternCache = new org.apache.oro.text.PatternCacheLRU(CACHE_LIMIT);
   }


   private org.apache.oro.text.regex.Pattern pattern;
   private org.apache.oro.text.regex.Substitution replacement;
   private int sign = 1;
   private boolean expressionMode = false;


   /** Construct substitution from pattern and substitution */
   public RegexSubstitution(String s1, String s2) {
      // Without options, sign stays 1 and the substitution is plain text.
      pattern = patternCache.getPattern(s1);
      replacement = new org.apache.oro.text.regex.Perl5Substitution(s2);
   }

   /** Construct substitution from pattern, substitution, and options string */
   public RegexSubstitution(String s1, String s2, String options) {
      int mode;

      // parseFlags also sets sign and expressionMode, so it must run before expressionMode is
      // tested below.
      mode = parseFlags(options);

      pattern = patternCache.getPattern(s1, mode);

      if (expressionMode) {
         // Evaluate the substitution as a Calrira expression.
         replacement = new ExpressionSubstitution(s2);
      } else {
         // Plain substitution text.
         replacement = new org.apache.oro.text.regex.Perl5Substitution(s2);
      }
   }


   /** Return the pattern object */
   public org.apache.oro.text.regex.Pattern getPattern() {
      return pattern;
   }


   /** Return the substitution (interpolation) object */
   public org.apache.oro.text.regex.Substitution getSubstitution() {
      return replacement;
   }


   /** Returns 1, or -1 when the 'g' modifier asks for all matches to be
       replaced. */
   public int getOptions() {
      return sign;
   }


   /** Always returns this */
   public Expression evaluate(Environment env) throws ExpressionException {
      // A substitution is a literal and evaluates to itself, which is why isConstant returns true.
      return this;
   }

   /** Is fully constant */
   public boolean isConstant() {
      return true;
   }

   /**
    * Modifiers may come in any order, and repeating one changes nothing. An empty string yields
    * just the base bits. A null string throws NullPointerException.
    */
   private int parseFlags(String flags) {
      char ch;
      int i;
      int len;

      // Parse Perl-style modifiers such as g, i, m.
      len = flags.length();

      // Base option bits; the modifiers below are ORed in.
      int mode = 32768;

      for (i = 0; i < len; ++i) {
         ch = flags.charAt(i);

         switch (ch) {
            case 'i' : // Ignore case.
               mode |= 1;
               break;
            case 's' : // Interpret as single-line.
               mode |= 0x10;
               break;
            case 'm' : // Interpret as multiline.
               mode |= 8;
               break;
            case 'x' : // Use extended pattern syntax.
               mode |= 0x20;
               break;
            case 'g' : // Global substitution.
               // Setting sign to -1 replaces all.
               sign = -1;
               break;
            case 'e' : // Interpret substitution as expression
               expressionMode = true;
               break;
            default :
               // An unknown modifier is reported on standard output and otherwise ignored, and
               // parsing continues.
               System.out.println("Unknown regex modifier '" + ch + "'");
         }
      }

      return mode;
   }

   /** Equivalent only to itself. */
   public boolean isEquivalent(Expression other, MatchContext matchContext,
                               Environment environment, boolean atInnerLevel) {
      // Identity only: two substitutions built from identical strings are still not equivalent.
      return this == other;
   }

   /** Returns true if the 'e' modifier was given. */
   public boolean isGlobal() {
      return expressionMode;
   }

   public String getTypeName() {
      return "Substitution";
   }
}
