package calrira.expr;

/** An accumulator holding a fixed Expression value; any attempt to
 * assign to it throws an AssignmentException.
 */
public class ReadOnlyVariable implements Accumulator {
   private Expression value;

   public ReadOnlyVariable(Expression v) {
      value = v;
   }

   /**
    * This always throws, so the constructor's value can never change through accept.
    */
   public void accept(Expression item) throws AssignmentException {
      throw new AssignmentException("Cannot modify the value of this symbol.", item);
   }

   public Expression result() {
      return value;
   }

   public boolean isComplete() {
      return true;
   }
}
