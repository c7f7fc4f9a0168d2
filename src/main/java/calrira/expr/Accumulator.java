package calrira.expr;

// 
//  This represents an accumulator which can receive multiple expressions and
//  yield a result.
// 

public interface Accumulator {
   /**
    * May refuse an expression by throwing AssignmentException.
    */
   void accept(Expression ex) throws AssignmentException;
   Expression result();
   boolean isComplete();
}
