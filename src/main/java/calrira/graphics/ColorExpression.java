/*
 * An abstract constant expression that wraps a ColorValue. Its four children are the red, green,
 * blue and alpha channels, scaled to the range 0 to 1. Equivalence compares those children in
 * order, and evaluation returns the expression itself.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.GraphicsExpression;
import calrira.expr.NumericExpression;
import calrira.rule.MatchContext;

abstract public class ColorExpression implements Drawable, GraphicsExpression
{
  protected ColorValue color;

  protected ColorExpression(ColorValue color) {
    super();
    this.color = color;
  }

  /**
   * Returns null, which BoundingBox.union treats as adding nothing.
   */
  public BoundingBox getBoundingBox() {
    return null;
  }

  public Drawable getGraphics() {
    return this;
  }

  abstract public void draw(GraphicsRenderer renderer);

  public int getArgCount() {
    return 4;
  }

  public Expression getArg(int a) throws ExpressionFailure {
    switch (a) {
    case 0:
      // Each channel is divided by 255.0, so a red of 255 gives 1.0 and a red of 128 gives about
      // 0.502.
      return NumericExpression.fromDouble(color.getRed() / 255.0);
    case 1:
      return NumericExpression.fromDouble(color.getGreen() / 255.0);
    case 2:
      return NumericExpression.fromDouble(color.getBlue() / 255.0);
    case 3:
      return NumericExpression.fromDouble(color.getAlpha() / 255.0);
    default:
      throw new ExpressionFailure("Invalid child for color.", this);
    }
  }

  public boolean isConstant() {
    return true;
  }

  public boolean isEquivalent(Expression other, MatchContext context, Environment env, boolean matchAllMatchables) {

    if (other == this)
      return true;

    // The type names are compared with != on the String, so a match needs both sides to return the
    // same String instance.
    if (other.getTypeName() != this.getTypeName())
      return false;

    try {
      // An ExpressionFailure from either side, such as other having fewer children, makes the
      // result false.
      for (int i = 0; i <= 3; i++)
        if (!getArg(i).isEquivalent(other.getArg(i), context, env, matchAllMatchables))
          return false;

    } catch (ExpressionFailure f) {
      return false;
    }

    // Hmm, how do we check for equality here?
    return true;
  }


  /** This is too easy.  It ignores the env and just returns itself. */
  public Expression evaluate(Environment env) {
    return this;
  }

  public abstract String getTypeName();
}
