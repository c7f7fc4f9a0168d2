package calrira.expr;

import calrira.graphics.Drawable;

/**
 * An expression whose value is a drawing: a graphics list, a shape, text, an image, or a change
 * of colour, font or stroke.  A graphics list draws the graphics of each child in turn.
 */
public interface GraphicsExpression extends Expression {
   /** Returns the drawable form of this expression. */
   public Drawable getGraphics();
}
