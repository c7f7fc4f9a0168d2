package calrira.expr;

/**
 * This is a type of function that can create expression objects.
 */
public interface ExpressionFactory {

   /**
    * Which objects are accepted depends on the implementation; SymbolFactory takes only Strings.
    */
   public Expression makeExpression(Object obj, Environment env);

}
