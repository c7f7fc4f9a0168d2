package calrira.interval;

import java.math.BigInteger;
import java.util.Vector;

/**
 * Converts BigIntegers to decimal strings.  Large values are split
 * recursively by cached powers of ten of the form 10^(2^k), and each
 * part is converted separately.
 */
public class BigIntegerFormatter {

   private static final BigInteger TEN = BigInteger.valueOf(10);
   /**
    * Entry k holds 10^(2^k): 10, 100, 10^4, 10^8 and so on. Entry 0 is set in the static block.
    */
   private static Vector powerCache; // Private caching data for powers of ten.
   
   /** Use plain toString when running on Kaffe. */
   private static boolean isKaffe = false;

   private static final double LOG2 = Math.log(2);

   static {
      powerCache = new Vector();
      powerCache.addElement(TEN);
      
      String vmname = System.getProperty("java.vm.name");
      if (vmname != null) {
         if ((vmname.indexOf("Kaffe") != -1) || (vmname.indexOf("kaffe") != -1)) {
            isKaffe = true;
         }
      }
   }


   public static String toDecimalString(BigInteger i) {    
      // On the VM matched by name in the static block, plain BigInteger.toString is used instead.
      if (isKaffe) {
         // This is just the generic toString call, but needed for Kaffe
         return i.toString();
      } else {
         return toLargeString(i);
      }
   }

   /**
    * Converts an integer to a decimal string using Java's toString()
    * for values of up to 319 bits, and recursive splitting for larger
    * numbers.
    */
   public static String toLargeString(BigInteger i) {
      // If it's at most 319 bits, use Java's method directly.
      int l = i.bitLength();
      if (l <= 319) {
         return i.toString();
      }
      
      StringBuffer s = new StringBuffer();

      // appendDigits expects a non-negative value, so the sign is stripped here and added back as
      // a leading minus.
      int sign = i.signum();
      if (sign == -1) {
         i = i.negate();
      }

      appendDigits(i, s, 0);

      if (sign == -1) {
         return "-" + s;
      } else {
         return new String(s);
      }
   }

   /**
    * Add the digits of i to end of StringBuffer s.  Calls itself
    * recursively to append digits, padding the string with zeros
    * to the requested length.
    */
   private static void appendDigits(BigInteger i, StringBuffer s, int digits) {
      int l = i.bitLength();

      if (l <= 319) {
         String g = i.toString();
         // Inside a recursive call, pad with leading zeros up to
         // the requested number of digits.
         if ((g.length() < digits) && (s.length() > 0)) {
             int len = g.length();
             for (int j = len; j < digits; j++) {
                 s.append("0");
             }
         }
         s.append(g);
      } else {
         // Split by 10^(2^k), where k grows with the bit length.
         int k =(int) Math.ceil(Math.log(l) / LOG2) - 3;

         BigInteger divide = powerOfTenSquare(k);

         int digs = 1 << k;

         BigInteger[] remainder = i.divideAndRemainder(divide);

         // The low part is padded to exactly digs digits so that its leading zeros survive. The
         // top call passes 0, so the first chunk is never padded.
         appendDigits(remainder[0], s, digits - digs);
         appendDigits(remainder[1], s, digs);
      }
   }

   /**
    * Returns 10^(2^i), computing and caching missing entries.
    */
   private static synchronized BigInteger powerOfTenSquare(int i) {
      // Synchronized because the shared cache grows here. Each new entry is the square of the one
      // before it.
      BigInteger b = null;
      
      int size = powerCache.size();
      
      // If we're inside the range of what we know, use the value
      if (i < size) {
         b = (BigInteger) powerCache.elementAt(i);
         return b;
      }

      // Reserve enough space for the length we need up to index i
      powerCache.setSize(i+1);
      
      // Fill all of the positions from the current size to i
      for (int j = size; j <= i; j++) {
         b = (BigInteger) powerCache.elementAt(j-1);
         b = b.pow(2);
         powerCache.setElementAt(b, j);
      }
      
      return b;
   }
}
