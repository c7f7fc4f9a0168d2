package calrira.rule;

import calrira.expr.Environment;

/**
 * A backtracking point in matching, such as the current assignment of children while two
 * commutative expressions are compared. A MatchContext records its bindings under the choice
 * that caused them, and asks the choice whether another alternative remains.
 */
public interface Choice {
   /**
    * Returns a short text naming the current alternative, used when the context prints its
    * constraints.
    */
   public String describe();

   /**
    * Advances to the next alternative, returning false when there are none left.
    */
   public boolean matchesNext(Environment env);
}
