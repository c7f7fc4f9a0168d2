package calrira.text;

/** The StringUtils class contains several useful string-related utility
    functions. */

public class StringUtils {

   /** Replace all occurrences of c in the input string with the string
       replace.  Returns a new string, and does not alter the old string.
       If there are no occurrences, returns the same string.  If the string
       is empty, returns an empty string.  This function does /not/
       consider its parameters to be regular expressions. */

   public static String replace(String source, char c, String replace) {
      StringBuffer buf;
      int i;
      int len;
      int start;
      String s;

      // A null source throws NullPointerException. With no occurrence the same object is returned,
      // not a copy.
      i = source.indexOf(c);
      if (i == -1) // No match
         return source;

      len = source.length();
      buf = new StringBuffer();
      start = 0;
      // Example: replace("a,b,", ',', "; ") gives "a; b; ".
      do {
         buf.append(source.substring(start, i));
         buf.append(replace);
         start = i + 1;
         // A match at the final character leaves no tail to copy.
         if (start >= len)
            break;
         i = source.indexOf(c, start);
      } while (i != -1);

      // Copy the text after the last match, if any.
      if (start <= len - 1)
         buf.append(source.substring(start));

      s = new String(buf);

      return s;
   }

   /** Returns a null if the string 's' is null.  Otherwise returns
        a new string equal to 's.trim()'. */

   public static String trimOrNull(String s) {
      if (s == null) {
         return null;
      } else {
         return s.trim();
      }
   }


   /** Return a new string equal to the string argument s repeated num times.
   If num is 0, returns the empty string. */

   public static String repeat(String s, int num) {
      int i;
      StringBuffer sb;

      // For a nonempty s, a negative num gives a negative capacity and the constructor throws. An
      // empty s yields "" for any num.
      sb = new StringBuffer(s.length() * num);
      for (i = 0; i < num; ++i) {
         sb.append(s);
      }

      return new String(sb);
   }

   /** Return a new string equal to the character argument c repeated num times.
   If num is 0, returns the empty string. */

   public static String repeat(char c, int num) {
      int i;
      StringBuffer sb;

      // A negative num throws here, since it is used as the capacity.
      sb = new StringBuffer(num);
      for (i = 0; i < num; ++i) {
         sb.append(c);
      }

      return new String(sb);
   }


   /** Pad a string to the left with a particular character to a certain number
   of characters.  If the string is already at least desiredLength long, it
   is returned unchanged. */
   public static String padLeft(String s, int desiredLength, char c) {
      int len;

      len = s.length();
      if (len >= desiredLength) {
         return s;
      } else {
         // Example: padLeft("7", 3, '0') gives "007".
         return repeat(c, desiredLength-len) + s;
      }
   }

   /** Pad a string to the right with a particular character to a certain number
   of characters.  If the string is already at least desiredLength long, it
   is returned unchanged. */
   public static String padRight(String s, int desiredLength, char c) {
      int len;

      len = s.length();
      if (len >= desiredLength) {
         return s;
      } else {
         // Example: padRight("ab", 4, '.') gives "ab..".
         return s + repeat(c, desiredLength-len);
      }
   }

}
