package calrira.graphics;

import calrira.expr.AppendableExpression;
import calrira.expr.ArrayExpression;
import calrira.expr.Environment;
import calrira.expr.ArgumentException;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.ExpressionException;
import calrira.expr.GraphicsExpression;
import calrira.expr.UnitExpression;
import calrira.expr.UnitsMismatchException;
import calrira.expr.VoidExpression;
import calrira.expr.VariableBindings;
import calrira.function.BuiltinFunctions;
import calrira.function.FunctionTable;
import calrira.function.FunctionTable2;
import calrira.function.TwoArgMethod;
import calrira.rule.MatchContext;
import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.runtime.EmptyObjectContextFrame;
import calrira.runtime.ObjectValue;
import calrira.units.Quantity2;

/**
 * This class represents a polyshape (filled, open, or closed) that
 * represents a vector graphical shape in the Calrira program. 
 */
public class PolyShapeExpression implements Drawable, GraphicsExpression, ObjectValue, GraphicsPathTarget {
   /**
    * filled and closed are fixed at construction. closed also decides which member name hasMember
    * answers to.
    */
   private boolean filled;
   private boolean closed;

   private CalriraPointList points;

   private EmptyObjectContextFrame wrapper;   // Frame that allows method calls.
   /**
    * One method table is shared by every instance, and getScope returns it.
    */
   private static final PolyShapeClass polyShapeClass = new PolyShapeClass();
   
   public static final String POLY_NAME = "Poly";

   public PolyShapeExpression(boolean filled, boolean closed) {
      this.filled = filled;
      this.closed = closed;

      wrapper = null;

      points = new CalriraPointList();
   }

   public void addPoint(Quantity2 x, Quantity2 y)
       throws ConformanceException, NumericException, IntervalOverlapException {
      points.addSegment(x, y);
   }

   public int getArgCount() {
      return points.getSegmentCount();
   }

   public Expression getArg(int i) throws ExpressionFailure {
      // Each call builds a fresh two-element [x, y] array from the stored point, so editing the
      // result leaves the shape unchanged.
      if (i >= points.getSegmentCount()) {
         throw new ExpressionFailure("Invalid child " + i +
                                     " requested for PolyShapeExpression.",
                                     this);
      }

      AppendableExpression pt = new ArrayExpression(2);

      PathPoint p = points.getSegment(i);
      pt.addChild(UnitExpression.of(p.getX()));
      pt.addChild(UnitExpression.of(p.getY()));
      return pt;
   }

   /**
    * Set the width of this stroke.
    */
   public void setLineWidth(Quantity2 w) {
      points.setStroke(w, closed);
   }

   public BoundingBox getBoundingBox() {
      return points.getBounds();
   }

   //---------------------------------------------------------------------
   // GraphicsExpression methods
   public Drawable getGraphics() {
      return this;
   }

   public boolean isClosed() {
      return closed;
   }

   //---------------------------------------------------------------------
   // Expression methods

   /**
    * Returns false.
    */
   public boolean isConstant() { return false; }
   
   /**
    * Return the value of this expression in the given environment.
    */
   public Expression evaluate(Environment env) {
      // The shape is its own value; evaluating it returns the same object.
      return this;
   }

    /**
     * isEquivalent    Tests for structural equivalency (not equality
     *                 or equivalency.)  For example, the numerical
     *                 expressions "0.5" and "1/2" would be structurally
     *                 equivalent when evaluated, but not equal.
     *                 Note that this is a junction:  You should NOT
     *                 structurally compare two subexpressions yourself
     *                 without calling class-specific methods to make sure
     *                 that the comparison makes sense for pairs of
     *                 these expressions, since that would break the
     *                 intent of junctions (the capability for new
     *                 Expression classes to be defined in the future.
     *                 All code that calls this method should treat
     *                 this as if it was a macro that was pasting text
     *                 in place.
     */
    public boolean isEquivalent(Expression ex, MatchContext context, Environment env, boolean bindVariables) {
        if (ex == this)
            return true;

        if (ex.getTypeName() == getTypeName()) {

            try {
                // Points are compared pairwise up to this shape's count. When ex is a
                // PolyShapeExpression with fewer points, its getArg throws ExpressionFailure and
                // the result is false.
                int count = points.getSegmentCount();
                for (int i = 0; i < count; i++) {
                    if (!getArg(i).isEquivalent(ex.getArg(i), context, env, bindVariables))
                        return false;
                }
                return true;
            } catch (ExpressionFailure ef) {
                return false;
            }
        }

        return false;
    }

    /**
     *  Returns this as a var binding frame.
     */
    public VariableBindings getFrame(Environment env) {
        // The wrapper is created on first use and reused afterwards.
        if (wrapper == null)
            wrapper = new EmptyObjectContextFrame(this);

        return wrapper;
    }

    /**
     *  Returns a FunctionTable with the contents of methods if the object
     *  type has methods.
     */
    public FunctionTable2 getScope(Environment env) {
        return polyShapeClass;
    }

    //---------------------------------------------------------------------
    // ObjectValue interface

    /**
     * Returns true if the <CODE>name</CODE> is either "polygon"
     * or "polyline" members of this object.
     */
    public boolean hasMember(String name) {
        // Closed shapes answer only to "polygon", and open ones only to "polyline".
        return ((closed && name.equals("polygon")) ||
                (!closed && name.equals("polyline")));
    }

    //---------------------------------------------------------------------
    // Drawable methods
    public void draw(GraphicsRenderer r) {
       r.drawShape(points, closed, filled);

    }

    // Class for builtin methods
    private static class PolyShapeClass extends FunctionTable {
        PolyShapeClass() {
            super("PolyShapeExpression");

            try {
                registerFunction("addPoint",
                      new TwoArgMethod(false){
                         protected Expression evaluateBody(Environment env,
                             PolyShapeExpression poly,
                             Expression x, Expression y) throws ExpressionException {
                              // Conversion or append failures become expression errors: unit
                              // conformance problems as UnitsMismatchException, numeric and
                              // interval problems as ArgumentException.
                              try {
                                  Quantity2 arg0 = BuiltinFunctions.asUnit(x);
                                  Quantity2 arg1 = BuiltinFunctions.asUnit(y);

                                  poly.addPoint(arg0, arg1);
                              } catch (ConformanceException ce) {
                                  throw new UnitsMismatchException(ce.toString(),this);
                              } catch (NumericException ne) {
                                  throw new ArgumentException(ne.toString(),this);
                              } catch (IntervalOverlapException ie) {
                                  throw new ArgumentException(ie.toString(),this);
                              }
                            return VoidExpression.INSTANCE;
                         }
                         protected Expression doMethod(Environment env, Expression source,
                             Expression p0, Expression p1) throws ExpressionException {
                            // This table is private and is returned only by
                            // PolyShapeExpression.getScope, which is where source comes from.
                            return evaluateBody(env, (PolyShapeExpression)source, p0, p1);
                         }
                      }
                );

            } catch (Throwable thrown) {
                // registerFunction may throw checked exceptions that this constructor cannot
                // declare, and rethrow passes the original through. Since the table is built in a
                // static field initializer, such a failure surfaces when PolyShapeExpression is
                // initialized.
                throw rethrow(thrown);
            }
        }

        // Rethrows any exception unchanged, checked or not.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is unchecked, so any Throwable escapes without wrapping. The
            // RuntimeException return is never produced; it only lets callers write throw
            // rethrow(...).
            throw (T) thrown;
        }
    }

   public String getTypeName() {
      return POLY_NAME;
   }
}
