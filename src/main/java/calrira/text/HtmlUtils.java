package calrira.text;

/** The HtmlUtils class contains a few functions useful in manipulating
    HTML documents. */

public class HtmlUtils {

   /** This replaces &, <, >, and ", respectively, with
       &amp;, &lt;, &gt;, and &quot;.  Returns "" for null. */

   public static String escapeHtml(String s) {
      String r;

      // null yields an empty string rather than an exception.
      if (s == null) {
         return "";
      }

      // '&' must be replaced first. Done later, it would turn the '&' of &lt; into &amp;lt;.
      r = StringUtils.replace(s, '&', "&amp;");
      r = StringUtils.replace(r, '<', "&lt;");
      r = StringUtils.replace(r, '>', "&gt;");
      r = StringUtils.replace(r, '"', "&quot;");

      return r;
   }

   /** Return an empty string ("") if the two numbers are equal.  Otherwise,
       return the string of the first number. */

   public static String intIfDifferent(int i1, int i2) {
      // Example: (3, 3) gives "", and (3, 5) gives "3".
      if (i1 == i2)
         return "";
      else
         return Integer.toString(i1);
   }

   /** Replace new lines (in Java "\n") with HTML <BR> strings. */

   public static String newlinesToBr(String s) {
      // A null s throws NullPointerException, unlike escapeHtml. "\r" is left in place.
      return StringUtils.replace(s, '\n', "<BR>");
   }

}
