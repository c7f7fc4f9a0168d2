/*
 * A text label graphic drawn at an anchor point, whose bounding box is estimated from a text-width
 * ratio and a character height. The constructor makes the estimate right away. getBoundingBox
 * estimates lazily, with no font or environment, when no box exists yet. reportBoundingBox lets a
 * caller supply a font height and name, but only while no box exists. guessBoundingBox is
 * synchronized and returns at once when a box is set, so the first successful estimate is the one
 * kept.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.interval.NumericException;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;
import calrira.units.Scalar;
import calrira.units.UnitMath2;

public class DrawTextExpression extends SingleGraphicsExpression implements Drawable {

   private String text;
   private Quantity2 anchorX;
   private Quantity2 anchorY;
   /**
    * Alignment codes, as guessBoundingBox reads them: 1 anchors the left (or bottom) edge, 2 the
    * right (or top) edge, and any other value centres the text on the anchor.
    */
   private int horizontalAlign;
   private int verticalAlign;
   /**
    * Stays null only when a unit or numeric exception was caught during an estimate, which leaves
    * room for a later retry.
    */
   private BoundingBox boundingBox;


   /**
    * Records the anchor and alignment and estimates the bounding box right away, from the font
    * size or, when no font has been set, from the environment's inch.
    */
   public DrawTextExpression(String text, Quantity2 anchorX, Quantity2 anchorY,
                             Quantity2 fontSize, String fontName,
                             int horizontalAlign, int verticalAlign, Environment env)

      throws calrira.errors.ConformanceException, NumericException, calrira.interval.IntervalOverlapException {


      this.text = text;
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.horizontalAlign = horizontalAlign;
      this.verticalAlign = verticalAlign;
      boundingBox = null;

      guessBoundingBox(fontSize, fontName, env);
   }

   @Override
   public void draw(GraphicsRenderer g) {
      g.drawLabel(text, anchorX, anchorY, horizontalAlign, verticalAlign);
   }



   @Override
   public BoundingBox getBoundingBox() {

      if (boundingBox == null) {
         // Passing a null environment takes the no-environment branch, so this returns a zero-size
         // box at the anchor rather than null.
         guessBoundingBox(null, null, null);
      }

      return boundingBox;
   }


   private synchronized void guessBoundingBox(Quantity2 charHeight, String fontName, Environment env)
   {
      // The re-check inside the synchronized method makes concurrent callers compute the box only
      // once.
      if (boundingBox != null)
         return;

      try {
         // Hackish way to guess the bounding box of a text label
         if (charHeight == null) {
            // Without an environment, or without an inch from it, the box collapses to the anchor
            // point.
            if (env == null) {
               System.err.println("DrawTextExpression: Don't have environment!");
               boundingBox = new BoundingBox(anchorX, anchorY, anchorX, anchorY);
               return;
            }

            Quantity2 inch = GraphicsUtils.getInch(env);
            if (inch == null) {
               env.outputln("DrawTextExpression: Don't have inch!");
               boundingBox = new BoundingBox(anchorX, anchorY, anchorX, anchorY);
               return;
            }

            // The default character height is a sixth of an inch; for example, an inch of 72
            // points gives 12 points.
            charHeight = UnitMath2.divide(inch, Scalar.of(6));
         }

         // If the height's units do not match anchorY (for example, dimensionless anchors), the
         // height becomes zero in anchorY's units. The box then collapses vertically instead of
         // failing on the additions below.
         if (!UnitMath2.haveSameDimensions(anchorY, charHeight))
            charHeight = UnitMath2.multiply(Scalar.ZERO, anchorY);

         Quantity2 height2 = UnitMath2.halve(charHeight);
         // The width is the estimator's ratio times the character height; for example, a ratio of
         // 5 with a 12-point height gives 60 points.
         Quantity2 textWidth =
            UnitMath2.multiply(
               Scalar.ofDouble(TextWidthEstimator.estimateWidth(text, fontName)), charHeight);

         if (!UnitMath2.haveSameDimensions(anchorX, textWidth))
            textWidth = UnitMath2.multiply(Scalar.ZERO, anchorX);

         Quantity2 width2 = UnitMath2.halve(textWidth);

         Quantity2 left, right;
         // Example with anchorX 100 and width 60: case 1 spans 100 to 160, case 2 spans 40 to 100,
         // and the centred default spans 70 to 130.
         switch (horizontalAlign) {
            case 1:
               // Anchor is the left edge
               left = anchorX;
               right = UnitMath2.add(anchorX, textWidth);
               break;
            case 2:
               // Anchor is the right edge
               left = UnitMath2.subtract(anchorX, textWidth);
               right = anchorX;
               break;
            default:
               left = UnitMath2.subtract(anchorX, width2);
               right = UnitMath2.add(anchorX, width2);
               break;
         }

         Quantity2 bottom, top;

         // Example with anchorY 50 and height 12: case 1 spans 50 to 62, case 2 spans 38 to 50,
         // and the centred default spans 44 to 56.
         switch (verticalAlign) {
            case 1:
               // Anchor is the bottom edge
               bottom = anchorY;
               top = UnitMath2.add(anchorY, charHeight);
               break;
            case 2:
               // Anchor is the top edge
               bottom = UnitMath2.subtract(anchorY, charHeight);
               top = anchorY;
               break;
            default:
               bottom = UnitMath2.subtract(anchorY, height2);
               top = UnitMath2.add(anchorY, height2);
               break;
         }

         boundingBox = new BoundingBox(left, bottom, right, top);
      }
      catch (calrira.errors.ConformanceException e) {
         // Errors are written through the environment and the box is left null.
         env.outputln("DrawTextExpression.guessBoundingBox:  " + e);
      }
      catch (NumericException e) {
         env.outputln("DrawTextExpression.guessBoundingBox:  " + e);
      }
      catch (calrira.interval.IntervalOverlapException e) {
         env.outputln("DrawTextExpression.guessBoundingBox:  " + e);
      }
   }


   @Override
   public void reportBoundingBox(Quantity2 charHeight, String fontName, Environment env) {
      // Because the constructor already estimates, a reported font only takes effect when that
      // first estimate ended in a caught exception. Otherwise this just prints a warning.
      if (boundingBox != null)
         System.err.println("DrawTextExpression:  bounding box already reported.");
      else {
         guessBoundingBox(charHeight, fontName, env);
      }
   }


   @Override
   public String getTypeName() {
      return "DrawTextExpression";
   }

   @Override
   public boolean isEquivalent(Expression e,
                               MatchContext context, Environment env, boolean dirty) {
      // Only the same instance counts as equivalent; two labels with equal text and anchors do
      // not.
      if (this == e)
         return true;

      return false;
   }


   public Drawable getGraphics() {
      return this;
   }


}
