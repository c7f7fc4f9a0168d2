package calrira.expr;

import calrira.runtime.FunctionProvider;

/**
 * Builds the built-in objects for <code>new NAME[args]</code>:
 * <ul>
 *  <li> <code>new dict</code>: an empty dictionary;
 *  <li> <code>new set</code>: an empty set;
 *  <li> <code>new array[sizes]</code> or <code>new array[sizes, value]</code>: an array
 *       with the given sizes of dimensions, every slot holding value;
 *  <li> <code>new range[first, last]</code> or <code>new range[first, last, step]</code>.
 * </ul>
 * Any other name or number of arguments gives null, so the next provider is tried.
 */
public class BuiltinObjectFactory implements FunctionProvider {
   public static final BuiltinObjectFactory INSTANCE = new BuiltinObjectFactory();

   private BuiltinObjectFactory() {
   }

   public String getName() {
      return "BuiltinObjectFactory";
   }

   public Expression invoke(String name, ArrayExpression2 args, Environment env)
      throws ExpressionException {
      // A missing argument list counts as no arguments.
      int count = (args == null) ? 0 : args.getArgCount();

      if (name.equals("dict") && count == 0)
         return new BasicDictionaryExpression();

      if (name.equals(SetExpression2.SET_NAME) && count == 0)
         return new SetExpression();

      if (name.equals(ArrayExpression2.TYPE_NAME) && (count == 1 || count == 2)) {
         // A single size gives a one-dimensional array.
         ArrayExpression2 sizes = ArrayUtils.toArray(args.getArg(0), env);
         Expression value = (count == 2) ? args.getArg(1) : null;
         return ArrayUtils.makeFilledArray(sizes, value, env);
      }

      if (name.equals(RangeExpression.RANGE_KEYWORD) && (count == 2 || count == 3))
         return constructRange(args, env);

      return null;
   }

   /**
    * Builds a range from a list of its first value, its last value and
    * optionally its step.
    */
   public static Expression constructRange(ArrayExpression2 args, Environment env)
      throws ExpressionException {
      int count = (args == null) ? 0 : args.getArgCount();

      if (count != 2 && count != 3)
         throw new ArgumentException("range: expected [first, last] or [first, last, step], got " +
                                     count + " arguments.", args);

      return RangeExpression.createRange(args.getArg(0), args.getArg(1),
                                         (count == 3) ? args.getArg(2) : null, env);
   }
}
