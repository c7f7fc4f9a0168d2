/*
 * Expression exception for I/O failures; LineEnumeration raises it when reading a line fails.
 */
package calrira.io;

import calrira.expr.Expression;
import calrira.expr.ExpressionException;

public class IoEvaluationException extends ExpressionException {

   public IoEvaluationException(String s, Expression e) {
      super(s, e);
   }
}
