/*
 * Gives a width estimate for a string in units of the font size, without loading any font. Fonts
 * whose names mark them as monospaced get a flat width per character. Otherwise each printable
 * ASCII character is looked up in the width table and every other character gets a default width.
 * isMonospaced chooses the branch from the font name alone.
 */
package calrira.graphics;

/**
 * Estimates how wide a line of text is, without a font or a display.  The result is the width
 * of the text divided by the font size (the character height), so it is multiplied by the size
 * to get a width.
 *
 * Proportional fonts are estimated with the advance widths of Helvetica; monospaced fonts
 * (Courier and the like) with 0.6 for every character.
 */
public class TextWidthEstimator {
   /** The width of a monospaced character, as a fraction of the font size. */
   private static final double MONOSPACED_WIDTH = 0.6;

   /** The width used for characters outside the table. */
   private static final double DEFAULT_WIDTH = 0.556;

   /**
    * Helvetica advance widths, in thousandths of the font size, for the characters ' ' (32)
    * through '~' (126).
    */
   private static final int[] WIDTHS = {
      278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278,  // ' ' to '/'
      556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556,  // '0' to '?'
      1015, 667, 667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778, // '@' to 'O'
      667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556,  // 'P' to '_'
      333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556,  // '`' to 'o'
      556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584        // 'p' to '~'
   };

   /**
    * Returns the estimated width of text as a multiple of the font size.  fontName may be null,
    * which means the default (proportional) font.
    */
   public static double estimateWidth(String text, String fontName) {
      // A null text has no width; an empty string also ends at 0.0 through either branch.
      if (text == null)
         return 0.0;

      final int len = text.length();

      // For example, "abc" in "Courier New" gives 3 × 0.6 = 1.8 font sizes.
      if (isMonospaced(fontName))
         return len * MONOSPACED_WIDTH;

      double width = 0.0;
      for (int i = 0; i < len; i++) {
         char c = text.charAt(i);
         // Characters 32 to 126 index the table at c - 32, so 'A' (65) reads WIDTHS[33]. A tab, a
         // newline or 'é' adds DEFAULT_WIDTH instead. Table values are divided by 1000 to turn
         // thousandths into font sizes.
         if (c >= 32 && c <= 126)
            width += WIDTHS[c - 32] / 1000.0;
         else
            width += DEFAULT_WIDTH;
      }
      return width;
   }

   /**
    * True for the logical font "Monospaced" and for fonts whose names say they are monospaced.
    */
   private static boolean isMonospaced(String fontName) {
      if (fontName == null)
         return false;

      // Lower-casing makes the match ignore case, so "Monospaced" matches "mono".
      String name = fontName.toLowerCase();
      return name.indexOf("mono") != -1 || name.indexOf("courier") != -1 ||
             name.indexOf("typewriter") != -1;
   }
}
