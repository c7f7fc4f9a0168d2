package calrira.interval;

import calrira.errors.NotAnIntegerException;

/**
 * Implementations of Java's bitwise operators for NumericValue objects.
 * This implementation lifts the Java ones to work for integers of any size. 
 *
 * @see NumericValue
 */
public class BitwiseOps 
{
   /**
    * Bitwise inclusive-or operation on two NumericValue's.
    */
   public static NumericValue or2(NumericValue v1, NumericValue v2) {
    // The int path runs only when both operands fit an int; a wider operand throws and the
    // BigInteger path runs instead. BigInteger bit operations act as infinite two's complement, so
    // in-range values give the same bits, and fromBigInteger narrows the result again.
    try {
      return NumericValue.fromInt(v1.toInt() | v2.toInt());
    } catch (NotAnIntegerException nai) {
        return NumericValue.fromBigInteger(v1.toBigInteger().or(v2.toBigInteger()));
    }
   }
   
   /**
    * Bitwise and operation on two NumericValue's.
    */
   public static NumericValue and2(NumericValue v1, NumericValue v2) {
     try {
       return NumericValue.fromInt(v1.toInt() & v2.toInt());
    } catch (NotAnIntegerException nai) {
        return NumericValue.fromBigInteger(v1.toBigInteger().and(v2.toBigInteger()));
    }
   }
   
   /**
    * Bitwise exclusive-or operation on two NumericValue's.
    */
   public static NumericValue xor2(NumericValue v1, NumericValue v2) {
     try {
      return NumericValue.fromInt(v1.toInt() ^ v2.toInt());
    } catch (NotAnIntegerException nai) {
        return NumericValue.fromBigInteger(v1.toBigInteger().xor(v2.toBigInteger()));
    }
   }
   
   /**
    * Bitwise not operation on a NumericValue.
    */
   public static NumericValue not2(NumericValue v) {
     try {
      // For example ~5 is -6, since not(x) equals -x - 1 in both paths.
      return NumericValue.fromInt(~ v.toInt());
    } catch (NotAnIntegerException nai) {
        return NumericValue.fromBigInteger(v.toBigInteger().not());
    }
  }
   
   /**
    * Bitwise nand (not and) operation on two NumericValue's.
    */
   public static NumericValue nand(NumericValue v1, NumericValue v2) {
     try {
        // Negation comes after the and, so nand(12, 10) is ~8, which is -9.
        return NumericValue.fromInt(~ (v1.toInt() & v2.toInt()));
    } catch (NotAnIntegerException nai) {
        return NumericValue.fromBigInteger(v1.toBigInteger().and(v2.toBigInteger()). not());
    }
   }
   
   /**
    * Bitwise nor (not or) operation on two NumericValue's.
    */
   public static NumericValue nor(NumericValue v1, NumericValue v2) {
     try {
      return NumericValue.fromInt(~ (v1.toInt() | v2.toInt()));
    } catch (NotAnIntegerException nai) {
        return NumericValue.fromBigInteger(v1.toBigInteger().or(v2.toBigInteger()).not());
    }
   }
    
}
