/*
 * Subclasses supply only draw and getBoundingBox. evaluate, getGraphics and isConstant are fixed
 * here, so every such element is a constant whose value and drawable are the object itself.
 * reportBoundingBox is a no-op hook for elements whose size depends on the font.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.GraphicsExpression;
import calrira.expr.TerminalExpression;
import calrira.units.Quantity2;

/**
 * Base for graphics expressions that are a single element with no children, such as a text
 * label or an image.  The element is its own value and its own drawable.
 */
public abstract class SingleGraphicsExpression extends TerminalExpression
   implements Drawable, GraphicsExpression
{
   public abstract void draw(GraphicsRenderer g);

   public abstract BoundingBox getBoundingBox();

   /**
    * Tells the element the character height and font in use, for elements whose bounding box
    * depends on them.  Elements with a fixed box ignore it.
    */
   public void reportBoundingBox(Quantity2 charHeight, String fontName, Environment env) {
   }

   public Drawable getGraphics() {
      return this;
   }

   /** The element is its own value. */
   public Expression evaluate(Environment env) {
      return this;
   }

   public boolean isConstant() {
      return true;
   }
}
