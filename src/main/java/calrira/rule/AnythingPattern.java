package calrira.rule;

import calrira.expr.AssignableExpression;
import calrira.expr.AssignmentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFormatter;
import calrira.expr.TerminalExpression;

import java.util.Hashtable;

/*
 * A pattern which matches anything
 */
public class AnythingPattern extends TerminalExpression implements Pattern,
       ExpressionFormatter, AssignableExpression {
   /*
    * Singleton instances indexed by name.
    */
   private static final Hashtable instances = new Hashtable();

   /*
    * Whether matching may assign to a bound pattern variable.
    */
   private static final boolean ALLOW_ASSIGNMENT = false;

   /**
    * One instance per name is shared, so setting this affects every rule that uses that name.
    */
   private boolean refuseMatch = false;

   public final static String TYPE_NAME = "Anything";

   /*
    * The variable name of the pattern, or null if we're matching only
    * one thing (such as our own name, for example)
    */
   private String name;

   /**
    * name must be non-null because Hashtable rejects null keys. An empty name yields an unnamed
    * wildcard cached under the empty key.
    */
   public static AnythingPattern getInstance(String name) {
      AnythingPattern ap = (AnythingPattern)instances.get(name);
      if (ap == null) {
         ap = new AnythingPattern(name);
         instances.put(name, ap);
      }

      return ap;
   }

   private AnythingPattern(String name) {
      if (name != null && name.length() > 0)
         this.name = name;
      else
         this.name = null;
   }

   /*
    * When this variable is set to true, it will refuse to match anything.
    */
   public void setRefuseMatch(boolean b) {
      refuseMatch = b;
   }

   /*
    * Return the name of this pattern.  This may be null if the user uses
    * the wildcard character instead of a pattern name.
    */
   public String getName() {
      return name;
   }

   public int getPriority() {
      return PRIORITY_ANYTHING;
   }

   public Expression evaluate(Environment env) {
      env.outputln("Unexpected eval of AnythingPattern.");
      return this; // shouldn't be evaluated
   }

   public boolean isConstant() {
      return false;
   }

   // Two expressions are equivalent if they're both anything patterns and
   // thier names are the same, or if this pattern has a name which is bound
   // to an expression equivalent to the second.
   public boolean isEquivalent(Expression e, MatchContext matchContext,
		  Environment env, boolean beStrict) {
      if (this == e)
         return true;

      // A named pattern equals another pattern only when the names match. This check runs before
      // refuseMatch, so a same-named pattern still compares equal while matching is refused.
      if ((e instanceof AnythingPattern) && (name != null))
         return name.equals(((Pattern)e).getName()); // same exact pattern

      if (refuseMatch)
         return false;

      // The first match binds the name to e. Later occurrences must be equivalent to that binding.
      // An unnamed pattern matches anything without binding.
      if (name != null) {
         Expression boundExpr = matchContext.getVariable(name);

         if (boundExpr != null) // if name is bound already ...
            return e.isEquivalent(boundExpr, matchContext, env, beStrict);
         else
            matchContext.setVariable(name, e); // set the value
      }

      return true;
   }

   public String getTypeName() {
      return TYPE_NAME;
   }

   public String format(Environment env, boolean useHTML) {
      if (name == null)     // pattern of wildcard
         return "UNNAMED_PATTERN";
      else
         return "_" + name;
   }

   /**
    * Always throws, so pattern variables can never be assigned to.
    */
   public void assign(Expression e, Environment env)
			  throws AssignmentException {
      throw new AssignmentException("Cannot assign to " + format(env, true),
				  this);
   }
}
