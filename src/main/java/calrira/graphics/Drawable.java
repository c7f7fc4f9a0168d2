/*
 * Anything that can draw itself and report its bounds.
 */
package calrira.graphics;

public interface Drawable
{
   void draw(GraphicsRenderer g);

   BoundingBox getBoundingBox();
}
