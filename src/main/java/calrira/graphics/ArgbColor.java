/*
 * Holds one colour packed into an int, with alpha in the top byte, then red, green and blue.
 * Constructors pack through GraphicsUtils, and the getters unpack by shift and mask.
 */
package calrira.graphics;

public class ArgbColor implements ColorValue {
   private int argb;

   public static final ArgbColor BLACK = new ArgbColor(0xFF000000);
   public static final ArgbColor WHITE = new ArgbColor(0xFFFFFFFF);

   private static final int MAX_COMPONENT = 255;


   public ArgbColor(int argb) {
      this.argb = argb;
   }

   /**
    * Components are not range-checked, so a value above 255 overflows into the bits of the next
    * channel.
    */
   public ArgbColor(int r, int g, int b, int a) {
      this.argb = GraphicsUtils.packArgb(r, g, b, a);
   }

   public ArgbColor(int r, int g, int b) {
      this(r, g, b, MAX_COMPONENT);
   }

   /**
    * Fractions are scaled by 255 and truncated, so 0.5 becomes 127.
    */
   public ArgbColor(double r, double g, double b, double a) {
      this(GraphicsUtils.packArgb(r, g, b, a));
   }

   public ArgbColor(double r, double g, double b) {
      this(r, g, b, 1.0);
   }

   public int getArgb() {
      return argb;
   }

   public int getRed() {
      return ((argb >>> 16) & 0xFF);
   }

   public int getGreen() {
      return ((argb >>> 8) & 0xFF);
   }

   public int getBlue() {
      return (argb & 0xFF);
   }

   public int getAlpha() {
      // The unsigned shift with a mask keeps the sign bit out, so 0xFF000000 yields 255, not -1.
      return ((argb >>> 24) & 0xFF);
   }

}
