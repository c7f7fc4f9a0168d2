/*
 * Maps alignment words to integer codes. The horizontal and vertical codes both use 0 to 2 for
 * different meanings, so a code is only meaningful for its own axis.
 */
package calrira.graphics;

public class Alignment {
   public static final int HORIZONTAL_CENTER   = 0;
   public static final int HORIZONTAL_LEFT     = 1;
   public static final int HORIZONTAL_RIGHT    = 2;

   public static final int VERTICAL_CENTER     = 0;
   public static final int VERTICAL_TOP        = 1;
   public static final int VERTICAL_BOTTOM     = 2;
   public static final int VERTICAL_BASELINE   = 3;

   /**
    * Matching ignores case. Any other string, including an empty one, gives center. A null str
    * throws NullPointerException.
    */
   public static int parseHorizontalAlignment(String str) {
      if (str.equalsIgnoreCase("left"))
         return HORIZONTAL_LEFT;

      if (str.equalsIgnoreCase("right"))
         return HORIZONTAL_RIGHT;

      // Default is center
      return HORIZONTAL_CENTER;
   }

   public static int parseVerticalAlignment(String str) {
      if (str.equalsIgnoreCase("top"))
         return VERTICAL_TOP;

      if (str.equalsIgnoreCase("bottom"))
         return VERTICAL_BOTTOM;

      // Only the vertical axis has this fourth code, 3.
      if (str.equalsIgnoreCase("baseline"))
         return VERTICAL_BASELINE;

      // Default is center
      return VERTICAL_CENTER;
   }
}
