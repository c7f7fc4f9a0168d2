/*
 * Read-only colour: packed ARGB plus its four 0-255 channels.
 */
package calrira.graphics;

public interface ColorValue {
   public int getArgb();

   public int getRed();

   public int getGreen();

   public int getBlue();

   public int getAlpha();
}
