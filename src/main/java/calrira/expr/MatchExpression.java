package calrira.expr;

import calrira.rule.MatchContext;
import calrira.text.ExpressionSubstitution;

/**
 * Applies the right-hand pattern or substitution to the text of the left-hand value. The right
 * side is evaluated on every call, so it may change between evaluations.
 */
public class MatchExpression extends NonTerminalExpression {

   public static final String MATCH_NAME = "Match";

   // Shared matcher; findMatch uses it inside a synchronized block.
   private org.apache.oro.text.regex.Perl5Matcher matcher;

   public MatchExpression(Expression l, Expression r) {
      super(2);
      // There is one matcher per expression instance. Every findMatch call on this instance locks
      // it, including calls from its MatchEnumeration.
      matcher = new org.apache.oro.text.regex.Perl5Matcher();
      addChild(l);
      addChild(r);
   }

   public Expression evaluate(Environment context) throws ExpressionException {
      Expression leftside = this.getArg(0);
      Expression leftraw = leftside.evaluate(context);

      // Only StringExpression values count as strings here. The built-in "string"
      // constraint checks for the same type.
      if (!(leftraw instanceof StringExpression))  // Not a StringExpression
         throw new ArgumentException("MatchExpression: left must be string.  Expression was " + context.format(leftraw), this);

      // Left raw is a string
      StringExpression right = (StringExpression) leftraw;

      // The unevaluated leftside is passed on so that a substitution can assign its result back to
      // it.
      Expression result = this.matchString(leftside, right.getValue(), context);

      // A first-match search that finds nothing comes back as null. It is reported as undefined,
      // not as an error.
      if (result == null)
         return UndefinedExpression.INSTANCE;
      else
         return result;
   }


   /** Matches the string against the right-hand side of this expression.
    * Returns an expression indicating the results of the match.  If a
    * substitution changed the string and leftside is an
    * AssignableExpression, the new string is assigned to leftside.
    */
   public Expression matchString(Expression leftside, String left, Environment context) throws ExpressionException {
      // This should possibly be expanded to also respond to other things that take regexes
      Expression rightRaw = this.getArg(1).evaluate(context);

      // If we have a regex....
      if (rightRaw instanceof Regexp) {
         Regexp right = (Regexp) rightRaw;
         // An anchored regexp yields an enumeration of every match. Any other regexp returns only
         // the groups of the first match.
         if (right.isAnchored()) {
            // Enumerate all matches.
            return new MatchEnumeration(left, right);
         } else {
            // Just find the first match.
            return findMatch(right.getPattern(), new org.apache.oro.text.regex.PatternMatcherInput(left), context);
         }
      } else if (rightRaw instanceof Substitution) {
         // Perform the substitution on the string and return it.
         String result = substitute( (Substitution) rightRaw, left, context);
         // The result is assigned back only when substitute returned a different String object,
         // because an unchanged string is the same instance. A non-assignable leftside still
         // receives the new string as the return value.
         StringExpression sresult = new StringExpression(result);
         // Assign that string to leftside
         if (result != left && (leftside instanceof AssignableExpression))
            ((AssignableExpression) leftside).assign(sresult, context);

         return sresult;
      } else {
         // rightRaw is not an expression we know how to handle
         throw new ArgumentException("MatchExpression: right must pattern match or substitution... type is " + context.format(rightRaw), this);
      }
   }

   /** Match a pattern against a string.  Returns an ArrayExpression containing
    * the parenthesized results.
    * @return The parenthesized return results, or null if there was no match.
    */
   private Expression findMatch(org.apache.oro.text.regex.Pattern searchItem, org.apache.oro.text.regex.PatternMatcherInput against, Environment context) throws ExpressionException {
      // This stays null when there is no match, which makes the method return null.
      org.apache.oro.text.regex.MatchResult result = null;

      // This block will contend if two threads get here
      // at the same time.

      synchronized (matcher) {
         // Both calls sit inside the lock, so the result read belongs to the search this thread
         // just ran.
         if (matcher.contains(against, searchItem)) {
            result = matcher.getMatch();
         }
      }

      if (result != null) {
         // The results were found.  Copy the results to an ArrayExpression.
         int count = result.groups();
         // Index 0 is the whole match, so the array holds count - 1 entries. With count 3 it holds
         // entries 1 and 2.
         NonTerminalExpression r = new ArrayExpression(count - 1);

         // Element 0 is the complete matched string; it is skipped.
         for (int i = 1; i < count; i++) {
            // A null entry becomes UndefinedExpression, so array positions stay aligned with entry
            // numbers.
            if (result.group(i) == null) {
               r.addChild(UndefinedExpression.INSTANCE);
            } else
               r.addChild(new StringExpression(result.group(i)));
         }
         return r;
      } else
         // They were not found.
         return null;
   }


   /** Performs a text match and string substitution for a string and returns a new
    * string containing the result.
    * @param pattern The substitution to perform.
    * @param in The string to match the pattern against.
    * @param context The environment in which this match is taking place.
    * @return The new string with replacements made.  Returns the SAME string
    * 'in' if no changes were made.
    */
   private String substitute(Substitution pattern, String in, Environment context) throws ExpressionException {
      org.apache.oro.text.regex.Substitution replaceWith = pattern.getSubstitution();

      // The environment is set before substituting because the replacement expressions are run in
      // it.
      if (replaceWith instanceof ExpressionSubstitution) {
         // We need to to be able to know the environment in order
         // to run the expressions.
         ((ExpressionSubstitution) replaceWith).setEnvironment(context);
      }

      // matchString depends on the same String instance coming back when nothing changed.
      return org.apache.oro.text.regex.Util.substitute(matcher, pattern.getPattern(), replaceWith, in, pattern.getOptions());
   }

   /**
    * Never constant, because the result depends on current values and a substitution can assign.
    */
   public boolean isConstant() {
      return false;
   }

   public boolean isEquivalent(Expression e, MatchContext mc, Environment context, boolean checkPriority) {
      if (this == e) return true;

      if (e instanceof MatchExpression) {
         return childrenEqual(e, mc, context, checkPriority);
      }

      return false;
   }

   /** Enumerate all matches corresponding to a particular left and right
    * in turn.  This implements the Enumerable interface to facilitate this. */
   private class MatchEnumeration extends NonTerminalExpression implements Enumerator,
            EnumerableExpression {
      public static final String ENUMERATION_NAME = "MatchEnumeration";

      /**
       * input wraps the text being matched and pattern holds the regexp.
       */
      private org.apache.oro.text.regex.PatternMatcherInput input;
      private org.apache.oro.text.regex.Pattern pattern;
      private ArrayExpression results;

      /** Build a new MatchEnumeration. */
      private MatchEnumeration(String item, Regexp re) throws ExpressionException {
         super(0);
         pattern = re.getPattern();
         input = new org.apache.oro.text.regex.PatternMatcherInput(item);
         results = null;
      }

      /** As this is a list of remaining elements, we just enumerate and return the result. */
      public Expression evaluate(Environment context) throws ExpressionException {
         // Results are computed once. Later evaluations return the same array.
         if (results != null) return results;

         // This must be set before the loop, which appends to results.
         results = new ArrayExpression(0);

         Expression e;

         // The loop stops at the first null from findMatch.
         while ((e = findMatch(pattern, input, context)) != null) {
            results.addChild(e);
         }
         return results;
      }

      public boolean isConstant() {
         return false;
      }

      public boolean isEquivalent(Expression e, MatchContext mc, Environment context, boolean checkPriority) {
         if (this == e) return true;

         if (e instanceof MatchEnumeration) {
            return childrenEqual(e, mc, context, checkPriority);
         }

         return false;
      }

      /**
       * Once results exist, enumeration replays them. Otherwise a fresh list is started and this
       * object hands out matches one at a time.
       */
      public Enumerator enumerate(Environment context) throws ExpressionException {
         if (results != null)
            return results.enumerate(context);

         results = new ArrayExpression(0);
         return this;
      }


      public Expression nextMatch(Environment context) throws ExpressionException {
         // Each call needs results to be non-null, so enumerate or evaluate must have run first.
         Expression output = findMatch(pattern, input, context);
         if (output != null)
            results.addChild(output);
         return output;
      }

      /** Release resources associated with this object. */
      public void release() {
         // Only the text and regexp references are dropped; results are kept.
         input = null;
         pattern = null;
      }

      /** Return the name of the type of this expression */
      public String getTypeName() {
         return ENUMERATION_NAME;
      }
   }

   /** Return the name of the type of this expression */
   public String getTypeName() {
      return MATCH_NAME;
   }
}
