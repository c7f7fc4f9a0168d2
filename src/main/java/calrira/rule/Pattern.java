package calrira.rule;

/**
 * This interface is implemented by all objects which can be used in
 * rule patterns when matching for rewriting.  Constraint-based patterns
 * use the ConstraintCompiler.
 */
public interface Pattern {
   // This must have a priority so we can determine when a
   // more generic match is better than a more exact match.
   // Smaller numbers are the most general expressions, larger numbers
   // are the most-fixed expressions.

   // Lowest priority:  Allows anything to match
   public final static int PRIORITY_ANYTHING = 30;

   // Patterns which can match certain expression types go here (with
   // intermediate priorities)

   // Less constrained than fixed expressions
   public final static int PRIORITY_CONSTRAINED = 500;

   // Highest priority:  only matches one expression
   public final static int PRIORITY_FIXED = 1000;

   /**
    * Returns the priority of this pattern, where higher numbers mean
    * more-constrained expressions.  Constant expressions return
    * PRIORITY_FIXED; expressions which match a single variable name
    * return PRIORITY_ANYTHING.
    */
   public int getPriority();

   /**
    * Null for an unnamed wildcard pattern. Named patterns bind their match under this name.
    */
   public String getName();
}
