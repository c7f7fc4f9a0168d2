package calrira.graphics;

import calrira.units.Quantity2;

/**
 * Something whose outline takes a line width after it is built, such as a graphics list or a
 * polygon.
 */
public interface GraphicsPathTarget {
   /** Sets the line width used for the outline and its bounding box. */
   public void setLineWidth(Quantity2 width);
}
