package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 * Holds two quantities that are never reassigned after construction.
 */
public class PathPoint
{
   private Quantity2 x;
   private Quantity2 y;

   public PathPoint(Quantity2 x, Quantity2 y)
   {
      this.x = x;
      this.y = y;
   }

   public Quantity2 getX()
   {
      return x;
   }

   public Quantity2 getY()
   {
      return y;
   }

   /**
    * Adjusts this point by the specified amounts.  Any of the params may
    * be null, in which case that adjustment is skipped.
    * This is a purely functional method.  It does not change this
    * PathPoint.
    */
   public PathPoint adjust(Quantity2 adjustSlopeX, Quantity2 adjustSlopeY,
                           Quantity2 adjustOffsetX, Quantity2 adjustOffsetY)
            throws NumericException, ConformanceException
   {
      Quantity2 newX = this.x;
      Quantity2 newY = this.y;

      // Scaling is applied before offset. For x = 2, slope 3 and offset 1, the new x is 7, not 9.
      if (adjustSlopeX != null)
         newX = UnitMath2.multiply(newX, adjustSlopeX);

      if (adjustSlopeY != null)
         newY = UnitMath2.multiply(newY, adjustSlopeY);

      if (adjustOffsetX != null)
         newX = UnitMath2.add(newX, adjustOffsetX);

      if (adjustOffsetY != null)
         newY = UnitMath2.add(newY, adjustOffsetY);

      // Always a new point, even if every argument is null.
      return new PathPoint(newX, newY);
   }
}
