/*
 * Something that can draw itself on a renderer and report its bounds.
 */
package calrira.graphics;

public interface BoundedPaintable
{
   public BoundingBox getBoundingBox();

   public void draw(GraphicsRenderer g);
}
