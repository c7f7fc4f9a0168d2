/*
 * A singleton FunctionProvider that builds objects for a fixed set of built-in type names. It
 * checks both the name and the argument count before building anything. Arrays are delegated to
 * ArrayUtils and ranges to RangeExpression, while intervals are assembled here from unit
 * quantities through RealInterval and Quantity. Every name and count pair it does not handle
 * returns null rather than throwing.
 */
package calrira.expr;

import calrira.interval.NumericException;
import calrira.interval.RealInterval;
import calrira.interval.RealValue;
import calrira.runtime.FunctionProvider;
import calrira.units.Quantity;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 * Builds the built-in objects for <code>new NAME[args]</code>:
 * <ul>
 *  <li> <code>new dict</code>: an empty dictionary;
 *  <li> <code>new set</code>: an empty set;
 *  <li> <code>new array[sizes]</code> or <code>new array[sizes, value]</code>: an array
 *       with the given sizes of dimensions, every slot holding value;
 *  <li> <code>new range[first, last]</code> or <code>new range[first, last, step]</code>;
 *  <li> <code>new interval[lower, upper]</code> or <code>new interval[lower, main, upper]</code>.
 * </ul>
 * Any other name or number of arguments gives null, so the next provider is tried.
 */
public class BuiltinObjectFactory implements FunctionProvider {
   public static final BuiltinObjectFactory INSTANCE = new BuiltinObjectFactory();

   /**
    * The constructor is private, so INSTANCE is the only factory.
    */
   private BuiltinObjectFactory() {
   }

   public String getName() {
      return "BuiltinObjectFactory";
   }

   public Expression invoke(String name, ArrayExpression2 args, Environment env)
      throws ExpressionException {
      // A missing argument list counts as no arguments.
      int count = (args == null) ? 0 : args.getArgCount();

      // Any arguments to dict or set leave the request unmatched; for example, new dict[1] falls
      // through to the final null.
      if (name.equals("dict") && count == 0)
         return new BasicDictionaryExpression();

      if (name.equals(SetExpression2.SET_NAME) && count == 0)
         return new SetExpression();

      if (name.equals(ArrayExpression2.TYPE_NAME) && (count == 1 || count == 2)) {
         // A single size gives a one-dimensional array.
         ArrayExpression2 sizes = ArrayUtils.toArray(args.getArg(0), env);
         // Without a second argument, a null fill value is passed on to makeFilledArray.
         Expression value = (count == 2) ? args.getArg(1) : null;
         return ArrayUtils.makeFilledArray(sizes, value, env);
      }

      if (name.equals(RangeExpression.RANGE_KEYWORD) && (count == 2 || count == 3))
         return constructRange(args, env);

      if (name.equals("interval") && (count == 2 || count == 3))
         return constructInterval(args, env);

      return null;
   }

   /**
    * Builds an interval from a list of its lower bound, optionally its main
    * value, and its upper bound.  The bounds are put in order and, given as
    * two, decimal bounds are rounded outward.  All must have the same
    * dimensions.
    */
   private static Expression constructInterval(ArrayExpression2 args, Environment env)
      throws ExpressionException {
      int count = args.getArgCount();
      // One quantity per argument; q[0] serves as the reference for dimensions and supplies the
      // unit of the result.
      Quantity2[] q = new Quantity2[count];

      for (int i=0; i<count; i++) {
         Expression e = args.getArg(i);
         if (!(e instanceof UnitValue))
            throw new ArgumentException("interval: arguments must be numbers or units, got " +
                                        env.format(e), args);
         q[i] = ((UnitValue) e).getUnit2();
         // Checked inside the loop, so the first argument with other dimensions stops the build;
         // comparing q[0] with itself always passes.
         if (!UnitMath2.haveSameDimensions(q[0], q[i]))
            throw new UnitsMismatchException("interval: arguments do not have the same dimensions.",
                                             args);
      }

      try {
         RealValue v;
         // Two arguments are the lower and upper bounds; three are lower, main and upper, passed
         // in that order.
         if (count == 2)
            v = RealInterval.createBounded(q[0].getNumber(), q[1].getNumber());
         else
            v = RealInterval.createTernaryDefault(q[0].getNumber(), q[1].getNumber(),
                                                  q[2].getNumber());
         // The resulting interval is wrapped in a quantity with the first argument's unit.
         return UnitExpression.of(Quantity.of(v, q[0].getUnit()));
      } catch (NumericException ne) {
         // Numeric failures, such as bounds that RealInterval refuses, become argument errors
         // prefixed with "interval:".
         throw new ArgumentException("interval: " + ne.getMessage(), args);
      }
   }

   /**
    * Builds a range from a list of its first value, its last value and
    * optionally its step.
    */
   public static Expression constructRange(ArrayExpression2 args, Environment env)
      throws ExpressionException {
      // Public and tolerant of a null list, so callers other than invoke get the argument-count
      // error instead of a NullPointerException.
      int count = (args == null) ? 0 : args.getArgCount();

      if (count != 2 && count != 3)
         throw new ArgumentException("range: expected [first, last] or [first, last, step], got " +
                                     count + " arguments.", args);

      // A missing step is passed to createRange as null.
      return RangeExpression.createRange(args.getArg(0), args.getArg(1),
                                         (count == 3) ? args.getArg(2) : null, env);
   }
}
