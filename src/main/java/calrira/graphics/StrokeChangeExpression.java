/*
 * A constant drawing command that holds one line width; drawing it sets that width on the
 * renderer. Its single child exposes the width as a unit expression, and equivalence compares that
 * child. It has no bounding box and evaluates to itself.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.GraphicsExpression;
import calrira.expr.UnitExpression;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;

public class StrokeChangeExpression implements Drawable, GraphicsExpression
{
    private Quantity2 stroke;
    
    public StrokeChangeExpression(Quantity2 width) {
    		stroke = width;
    }
    
    public BoundingBox getBoundingBox() {
	// Returns null, which BoundingBox.union treats as adding nothing.
	return null;
    }

    public Drawable getGraphics() {
	return this;
    }

    public int getArgCount() {
	return 1;
    }

    public void draw(GraphicsRenderer renderer) {
	// Only changes the renderer's line width for later drawing; nothing is drawn here.
	renderer.setLineWidth(stroke);
    }
    
    public Expression getArg(int a) throws ExpressionFailure {
	switch (a) {
	case 0:
		return UnitExpression.of(stroke);
	default:
	    throw new ExpressionFailure("Invalid child for stroke", this);
	}
    }
    
    public boolean isConstant() {
	return true;
    }
    
    public boolean isEquivalent(Expression other, MatchContext context, Environment env, boolean matchAllMatchables) {
	
	if (other == this)
	    return true;
	
	// This is a reference comparison; the shared TYPE_NAME constant makes two instances of this
	// class pass it.
	if (other.getTypeName() != this.getTypeName())
	    return false;
	
	try {
	  // The loop runs once, for the single child at index 0.
	  for (int i = 0; i <= 0; i++)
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
    
    public static final String TYPE_NAME="StrokeChangeExpression";
    
    public String getTypeName() {
	return TYPE_NAME;
    }
    
}
