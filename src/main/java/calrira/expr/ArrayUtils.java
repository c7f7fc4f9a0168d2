package calrira.expr;

import calrira.errors.NotAnIntegerException;

/**
 *  This is a toolkit of useful static functions that operate on Calrira arrays.
 */
public class ArrayUtils {


   /**
    * Make a filled array according to the passed dimension description
    * and fill it with the passed value.
    * 
    * @param dimensions an ArrayExpression of the sizes of the dimensions of the arrays
    * @param value What all slots of the array will be filled with
    * @param env the Environment used to expand symbols
    * @return the new ArrayExpression as an ArrayExpression2
    */
   public static ArrayExpression2 makeFilledArray(ArrayExpression2 dimensions, Expression value, Environment env) throws ArgumentException {
      // Step 1 - build the array of sizes of the various dimensions.
      int[] dims = getIntArray(dimensions, env);

      // Step 2 - create the actual array.
      return makeArrayDimension(dims, 0, value, env);
   }


   /**
    * Same as makeFilledArray, but the sizes are already plain ints.
    */
   public static ArrayExpression2 makeArray(int[] dims, Expression value, Environment env) throws ArgumentException {
      return makeArrayDimension(dims, 0, value, env);
   }


   /**
    * Make an array object from the passed dimension description and return it.
    * If the final parameter "value" is non-null, then all of the slots in the
    * array will contain that value, otherwise, the last dimension is empty.
    * The dims array passed in is not modified nor retained.
    */
   private static ArrayExpression2 makeArrayDimension(
         int[] dims, int index, Expression value, Environment env) throws ArgumentException {
      int numDimensions = dims.length;

      if (numDimensions < 1)
         throw new ArgumentException("Attempted to make an array with " + numDimensions +
            " dimensions.  Number of dimensions must be at least 1.", null);

      // Size at depth index; each recursion level goes one deeper. dims {2,3} gives an array of 2
      // arrays, each with 3 slots.
      int numElements = dims[index];

      ArrayExpression arr;

      if (index != numDimensions - 1) {  // Not last dimension
         arr = new ArrayExpression(numElements);

         for (int i=0; i<numElements; i++) {
            arr.add(makeArrayDimension(dims, index + 1, value, env));
         }
      } else { // Last dimension
         // With a null value the innermost arrays are empty whatever their size says: {2,3} gives
         // two empty arrays.
         if (value != null) {
            arr = new ArrayExpression(numElements);

            // Every slot receives the same value object, not a copy of it.
            for (int i=0; i<numElements; i++)
               arr.add(value);
         } else
            arr = new ArrayExpression(0);
      }

      return arr;
   }


   /**
    * Returns the passed expression as an array expression.  If the expression is an
    * array already, returns the same array.
    */
   public static ArrayExpression2 toArray(Expression ex, Environment env) throws ExpressionException {
      if (ex instanceof ArrayExpression2)
         return (ArrayExpression2) ex;

      // Anything not already an array is put into a new array: each element of an enumerable, or
      // the expression itself.
      ArrayExpression arr = new ArrayExpression(1);

      if (ex instanceof EnumerableExpression) {
         Enumerator e = ((EnumerableExpression) ex).enumerate(env);
         
         try {
            Expression temp;
            // The enumerator signals its end by returning null.
            while ((temp = e.nextMatch(env)) != null)
               arr.add(temp);
         } finally {
            // Released in finally, so the enumerator is freed even if nextMatch throws.
            e.release();
         }
      } else
         arr.add(ex);

      return arr;
   }


   /**
    * Converts the passed array expression to an integer array.  Throws ArgumentException
    * if the passed array isn't an array of integers.
    */
   public static int[] getIntArray(ArrayExpression2 sizes, Environment env) throws ArgumentException {
      int origLen = sizes.getArgCount();
      int[] ints = new int[origLen];

      try {
         for (int i=0; i<origLen; i++)
            ints[i] = calrira.function.BuiltinFunctions.asInt(sizes.getArg(i));
      } catch (ExpressionFailure expf) {
         // Both failures are reported as ArgumentException with the sizes array as the culprit.
         throw new ArgumentException("ArrayUtils.getIntArray got unexpected InvalidChildException.", sizes);
      } catch (NotAnIntegerException nai) {
         throw new ArgumentException("ArrayUtils.getIntArray passed something that wasn't a list of integers: " +
            env.format(sizes), sizes);
      }

      return ints;
   }
}
