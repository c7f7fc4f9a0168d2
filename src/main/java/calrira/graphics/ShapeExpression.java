package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.expr.BooleanExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.UnitExpression;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 *  This is an Expression representing one of a number of geometric shapes.<p>
 *
 *  This is a base class for concrete shape expressions.
 */
public abstract class ShapeExpression
          implements Drawable, calrira.expr.GraphicsExpression
{
   /**
    *  This is the bounding box of the shape, not taking account any
    *  stroke width around the shape's actual outline.
    */
   protected BoundingBox baseBox;

   /**
    *  This is the cached bounding box of this shape object, including
    *  the stroke width.  If this is null (as it is for filled shapes),
    *  the baseBox above is used.
    */
   protected BoundingBox boundingBox;

   private boolean filled;



   /**
    *  The strokeWidth is passed in so that we can pre-compute the
    *  bounding box.
    */
   public ShapeExpression(Quantity2 x, Quantity2 y,
                          Quantity2 width, Quantity2 height,
                          boolean filled, Quantity2 strokeWidth)

      throws ConformanceException, calrira.interval.NumericException,
             calrira.interval.IntervalOverlapException
   {
      // The base box runs from (x, y) to (x + width, y + height). x = 1 with width 2 gives a right
      // edge of 3.
      baseBox = new BoundingBox(x, y,
          UnitMath2.add(x, width),
          UnitMath2.add(y, height));

      this.filled = filled;

      // Filled shapes keep boundingBox null, so getBoundingBox returns the base box and stroke
      // width has no effect.
      if (filled)
      {
         boundingBox = null;
      }
      else
      {
         boundingBox = new BoundingBox(x, y,
             UnitMath2.add(x, width),
             UnitMath2.add(y, height),
             strokeWidth, filled);
      }
   }


   @Override
   public int getArgCount()
   {
      return 5;
   }


   @Override
   public Expression getArg(int which)
      throws ExpressionFailure
   {
      // Args 0 to 3 are the geometry and arg 4 is the filled flag; any other index throws.
      switch (which)
      {
         case 0: return UnitExpression.of(baseBox.getLeft());
         case 1: return UnitExpression.of(baseBox.getTop());
         case 2: return UnitExpression.of(baseBox.getXRange());
         case 3: return UnitExpression.of(baseBox.getYRange());
         case 4: return BooleanExpression.valueOf(filled);

         default:
            throw new ExpressionFailure("Invalid child " +  which +
                      " requested for ShapeExpression.", this);
      }
   }


   public boolean isFilled()
   {
      return filled;
   }


   @Override
   public BoundingBox getBoundingBox()
   {
      if (boundingBox != null)
         return boundingBox;

      return baseBox;
   }


   @Override
   public Drawable getGraphics()
   {
      return this;
   }


   @Override
   public abstract void draw(GraphicsRenderer g);

   @Override
   public boolean isConstant()
   {
      return true;
   }


   @Override public Expression evaluate(Environment env)
   {
      return this;
   }


   @Override
   public boolean isEquivalent(Expression e,
                               MatchContext context, Environment env, boolean dirty) {

      if (e == this)
         return true;

      // Compares only args 0 to 3, so two shapes that differ only in being filled still count as
      // equivalent.
      if (e.getTypeName() == this.getTypeName())
      {
         try {
            for (int i = 0; i <= 3; i++)
            {
               Expression a = getArg(i);
               Expression b = e.getArg(i);

               if (!a.isEquivalent(b, context, env, dirty))
               {
                  return false;
               }
            }

            return true;
         }
         catch (ExpressionFailure err)
         {
            return false;
         }
      }

      return false;
   }

   @Override
   public abstract String getTypeName();
}
