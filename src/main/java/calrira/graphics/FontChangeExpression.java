/*
 * A constant drawing command that, when drawn, passes its font name, style flags and size to the
 * renderer's drawString. Its three children expose those values as a string, an integer and a unit
 * expression, in that order, and equivalence compares them child by child. parseStyle turns a
 * style name into the integer flags that the constructor takes.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.GraphicsExpression;
import calrira.expr.NumericExpression;
import calrira.expr.StringExpression;
import calrira.expr.UnitExpression;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;

public class FontChangeExpression implements Drawable, GraphicsExpression {
  private String fontName;
  private Quantity2 size;
  private int style;

  public FontChangeExpression(String name, int style, Quantity2 size) {
    this.fontName = name;
    this.size = size;
    this.style = style;
  }

  public BoundingBox getBoundingBox() {
    // Returns null, which BoundingBox.union treats as adding nothing.
    return null;
  }

  public Drawable getGraphics() {
    return this;
  }

  public int getArgCount() {
    return 3;
  }

  public void draw(GraphicsRenderer renderer) {
    renderer.drawString(fontName, style, size);
  }

  public Expression getArg(int a) throws ExpressionFailure {
    switch (a) {
      case 0:
        return new StringExpression(fontName);
      case 1:
        return NumericExpression.fromInt(style);
      case 2:
        return UnitExpression.of(size);
      default:
        throw new ExpressionFailure("Invalid child for color.", this);
    }
  }

  public boolean isConstant() {
    return true;
  }

  public boolean isEquivalent(Expression other, MatchContext context, Environment env,
                              boolean matchAllMatchables) {

    if (other == this)
      return true;

    // This is a reference comparison; the shared TYPE_NAME constant makes two instances of this
    // class pass it.
    if (other.getTypeName() != this.getTypeName())
      return false;

    try {
      // The loop bound of 2 covers all three children that getArgCount reports.
      for (int i = 0; i <= 2; i++)
        if (!getArg(i).isEquivalent(other.getArg(i), context, env, matchAllMatchables))
          return false;

    } catch (ExpressionFailure f) {
      return false;
    }

    // Hmm, how do we check for equality here?
    return true;
  }


  /**
   * This is too easy.  It ignores the env and just returns itself.
   */
  public Expression evaluate(Environment env) {
    return this;
  }

  public static final String TYPE_NAME = "FontChangeExpression";

  public String getTypeName() {
    return TYPE_NAME;
  }

  /**
   * Try to parse a style name to a set of style flags, understood by Calrira
   */
  public static int parseStyle(String style) {
    // Lower-casing first makes the search case-insensitive, and a null style throws a
    // NullPointerException here.
    style = style.toLowerCase();

    int s = 0;
    // Bold adds 1 and italic adds 2, so "Bold Italic" gives 3 and a name containing neither word
    // gives 0. Any substring match counts, wherever it appears in the name.
    if (style.indexOf("bold") != -1) s++;
    if (style.indexOf("italic") != -1) s += 2;

    return s;
  }

}
