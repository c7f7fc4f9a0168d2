/*
 * Turns each object it receives into a SymbolExpression named by that object cast to String; the
 * environment argument is never used.
 */
package calrira.expr;

/**
 * An expression factory which only creates symbols.
 */
public class SymbolFactory implements ExpressionFactory {
   public static final SymbolFactory INSTANCE = new SymbolFactory();

   public Expression makeSymbol(String name, Environment env) {
      return new SymbolExpression(name);
   }

   public Expression makeExpression(Object obj, Environment env) {
      return makeSymbol((String) obj, env);
   }
}
