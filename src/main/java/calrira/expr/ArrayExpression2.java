package calrira.expr;

/**
 * This interface defines the minimum functionality of an ArrayExpression.
 * This allows applications to implement alternate mechanisms for large
 * arrays.
 */

public interface ArrayExpression2 extends Expression {

   String TYPE_NAME = "array";

   /**
    * The only write this interface adds; reads go through getArg, as ArrayUtils does.
    */
   public void setElement(int index, Expression ex) throws AssignmentException;
}
