package calrira.graphics;

import calrira.units.Quantity2;

/**
 * By default the box is unfilled and unwrapped, with width, height and margin null.
 */
public class BoxOptions {
   public boolean filled = false;

   public Integer width = null;
   public Integer height = null;
   public boolean wrapped = false;

   /**
    *  This is the margin to put around the inside of the box.  It may be null.
    */
   public Quantity2 margin = null;
}
