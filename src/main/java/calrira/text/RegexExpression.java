package calrira.text;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.Expression;
import calrira.expr.Regexp;
import calrira.expr.TerminalExpression;
import calrira.rule.MatchContext;

/** This is a Calrira pattern expression. */

public class RegexExpression extends TerminalExpression implements Regexp {
   /** Shared cache of compiled patterns. */
   private static org.apache.oro.text.PatternCacheLRU patternCache;

   private static final int CACHE_LIMIT = 100;
   static {
      // This cache is separate from the one in RegexSubstitution.
      patternCache = new org.apache.oro.text.PatternCacheLRU(CACHE_LIMIT);
   }


   private org.apache.oro.text.regex.Pattern pattern;
   private boolean global = false;


   /** Compile given pattern. */
   public RegexExpression(String s1) {
      // With no options, global stays false.
      pattern = patternCache.getPattern(s1);
   }

   public RegexExpression(String s, String options) {
      // parseFlags sets global while it builds the mode bits.
      int mode = parseFlags(options);

      pattern = patternCache.getPattern(s, mode);
   }


   /**
    * This compiles through the same cache as the constructors, without creating an expression.
    */
   public static org.apache.oro.text.regex.Pattern compile(String s1) {
      return patternCache.getPattern(s1);
   }


   /** Return the pattern object */
   public org.apache.oro.text.regex.Pattern getPattern() {
      return pattern;
   }



   /** Always returns this */
   public Expression evaluate(Environment env) throws ExpressionException {
      // A pattern is a literal and evaluates to itself.
      return this;
   }

   /** Is constant. */
   public boolean isConstant() {
      return true;
   }


   /** Return whether or not the 'g' (global) flag is set on this
     expression. */
   public boolean isAnchored() {
      return global;
   }


   /**
    * An empty string yields only the base bits, and repeated modifiers change nothing. A null
    * string throws NullPointerException.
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
            case 'g' : // Replace all.
               global = true;
               break;
            default :
               // Unknown modifiers are reported on standard output and skipped.
               System.out.println("Unknown regex modifier " + ch + "");
         }
      }

      return mode;
   }

   /** Equivalent only to itself. */
   public boolean isEquivalent(Expression other, MatchContext matchContext,
                               Environment environment, boolean atInnerLevel) {
      // Identity only: two patterns with the same text are not equivalent.
      return this == other;
   }


   public String getTypeName() {
      return "Regexp";
   }
}
