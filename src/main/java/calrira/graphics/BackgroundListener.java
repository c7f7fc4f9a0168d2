/*
 * Receives background color changes from a view so that what lies behind it can repaint.
 */
package calrira.graphics;

/**
 * Told when the background color of a view changes, so that the window or page behind the view
 * can be repainted in the new color.
 */
public interface BackgroundListener {
   public void setBackgroundColor2(ColorValue c);
}
