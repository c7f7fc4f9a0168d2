package calrira.rule;

import calrira.expr.AssignableTarget;
import calrira.expr.ConstraintNotFoundException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFormatter;
import calrira.expr.TerminalExpression;

import java.util.Vector;

/*
 * A pattern which matches an object if all constraints evaluate to
 * true.
 */
public class ConstrainedPattern extends TerminalExpression implements Pattern,
		  ExpressionFormatter {

   // A vector of string arguments containing constraints
   private Vector constraints;

   // iff compiledConstraints has been loaded
   private boolean constraintsLoaded = false;

   /*
    * A vector of compiled constraint objects.
    */
   private Vector compiledConstraints = null;

   public final static String TYPE_NAME = "ConstrainedPattern";

   /*
    * The variable name of the pattern, or null for the default name.
    */
   private String name;

   /*
    * The Vector of the Vector argument from the [{{"constraint", ...}}]
    * construct.  This will later be turned into a compiled constraint.
    */

   public ConstrainedPattern(String name, Vector inConstraints) {
      if (name != null && name.length() > 0)
         this.name = name;
      else
         this.name = null;
      this.constraints = inConstraints;
   }

   /*
    * Return the name of this pattern.  This may be null if the user uses
    * the wildcard character instead of a pattern name.
    */
   public String getName() {
      return name;
   }

   public int getPriority() {
      // Ranks between PRIORITY_ANYTHING (30) and PRIORITY_FIXED (1000).
      return PRIORITY_CONSTRAINED;
   }

   public Expression evaluate(Environment env) {
      env.outputln("Unexpected eval of ConstrainedPattern.");
      return this; // shouldn't be evaluated
   }

   public boolean isConstant() {
      return false;
   }

   // Two expressions are equivalent if they're both constrained patterns and
   // thier names are the same, or if this pattern has a name which is bound
   // to an expression equivalent to the second.
   public boolean isEquivalent(Expression e, MatchContext matchContext,
		  Environment env, boolean beStrict) {
      if (this == e)
         return true;

      // Two constrained patterns with the same non-null name are equal without checking
      // constraints. A differently named one falls through to the constraint test.
      if ((e instanceof ConstrainedPattern) && (name != null) &&
          (name.equals(((ConstrainedPattern)e).getName())) )
            return true; // same exact pattern

      if (name != null) {
         Expression boundExpr = matchContext.getVariable(name);

         // An already bound name matches only an expression equivalent to its binding, and the
         // binding must still satisfy the constraints.
         if (boundExpr != null) { // if name is bound already ...
            return e.isEquivalent(boundExpr, matchContext, env, beStrict) &&
                   satisfiesConstraints(boundExpr, env);
         }
      }

      // The first match that passes the constraints binds the name to e, so later uses of the name
      // must agree with it.
      if (satisfiesConstraints(e, env)) {
         matchContext.setVariable(name, e); // set the value
         return true;
      } else
         return false;
   }

   private boolean satisfiesConstraints(Expression expr, Environment env) {
      if (!constraintsLoaded) {
         try {
            loadConstraints(env);
         } catch (ConstraintNotFoundException cnfe) {
            System.out.println("ConstrainedPattern:  Unknown constraint:\n  " + cnfe);
            return false;
         }
      }

      // An empty constraint list compiles to null and, as for variables, constrains nothing.
      if (compiledConstraints == null)
         return true;

      int s = compiledConstraints.size();

      for (int i=0; i<s; i++) {
         AssignableTarget constraint = (AssignableTarget)compiledConstraints.elementAt(i);

         if (!constraint.canAssign(expr))
            return false;
      }

      return true;
   }

   public String getTypeName() {
      return TYPE_NAME;
   }

   public String format(Environment env, boolean useHTML) {
      if (name == null)     // pattern of wildcard
         return "PATTERN:";
      else
         return "CONSTRAINED:_" + name;
   }

   /*
    * Load the current constraint list into compiledConstraints.
    * env is the environment to use for compilation.  This may be set to
    * the current environment where the undeclared variables at this point
    * are those that the user has written.
    */
   private void loadConstraints(Environment env)
			 throws ConstraintNotFoundException {
      // The unlocked check skips the lock once loading is done. The second check inside the lock
      // keeps two threads from both compiling.
      if (constraintsLoaded)
         return;

      synchronized(this) {
         if (constraintsLoaded)
            return;

         // The env passed on the first match is the only one ever used to compile the constraints.
         compiledConstraints = env.getConstraintCompiler().
							compileConstraints(this.constraints);

         constraintsLoaded = true;
      }
   }
}
