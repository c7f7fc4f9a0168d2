/*
 * Holds an ordered list of drawable children and exposes it to scripts as an object whose methods
 * add shapes, text, images and style changes, then show, print or write the picture. Scripts reach
 * those methods through getScope, which returns one shared GraphicsMethods table. Each entry casts
 * its receiver back to this list, converts its arguments to Quantity2 or plain numbers, builds a
 * child and passes it to addChild. The list also keeps pen state (font name, font size, stroke
 * width) that style methods set and later shape and text methods copy into each new child, so the
 * order of calls decides which style a shape gets. addChild keeps a running union of child
 * bounding boxes, and draw walks the children in insertion order.
 */
package calrira.graphics;

import calrira.expr.ArgumentException;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.Expression;
import calrira.expr.GraphicsExpression;
import calrira.expr.NonTerminalExpression;
import calrira.expr.UnitsMismatchException;
import calrira.expr.VariableBindings;
import calrira.expr.VoidExpression;
import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;
import calrira.function.BuiltinFunctions;
import calrira.function.FiveArgMethod;
import calrira.function.FourArgMethod;
import calrira.function.FunctionTable;
import calrira.function.FunctionTable2;
import calrira.function.MethodFunction;
import calrira.function.NoArgMethod;
import calrira.function.ThreeArgMethod;
import calrira.function.TwoArgMethod;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.rule.MatchContext;
import calrira.runtime.EmptyObjectContextFrame;
import calrira.runtime.ObjectValue;
import calrira.units.Quantity2;
import calrira.units.Scalar;
import calrira.units.UnitMath2;

import java.io.File;
import java.io.OutputStream;

/**
 * An expression that holds a list of graphics elements as its children,
 * added using <code>addChild</code>.
 */

public class GraphicsExpressionList extends NonTerminalExpression
   implements Drawable, GraphicsExpression, ObjectValue, GraphicsPathTarget
{
   /** The name of the type, as it would be displayed in an error message. */
   public static final String TYPE_NAME = "GraphicsExpressionList";


   /**
    * Stays null until the first child is accepted. After construction only addChild assigns it,
    * and each accepted child widens it through BoundingBox.union.
    */
   private BoundingBox accumulated;    // Union of the children's bounding boxes.
   /**
    * Frame handed out by getFrame. It is created on the first request and then reused, so every
    * lookup on the same list sees one frame object.
    */
   private EmptyObjectContextFrame wrapper;
   /**
    * Method table shared by every GraphicsExpressionList. It is built on the first getScope call,
    * and after that all lists return the same instance.
    */
   private static GraphicsMethods methodTable = null;

   // The name of the current font.
   // This will be null if no font change has been given.
   private String fontName = null;

   // The size of the current font.
   private Quantity2 fontSize = null;

   // The current stroke width.
   private Quantity2 strokeWidth = null;

   /** Make an empty expression list. */
   public GraphicsExpressionList() {
      // Starts with no children, no bounds and no frame. Font and stroke state also start null, so
      // shapes and text created before any stroke or font call are built with those null values.
      super(0);
      wrapper = null;
      accumulated = null;
   }


   /**
    * Visits children in order and draws only those that are GraphicsExpressions, each through the
    * Drawable its getGraphics returns. A nested GraphicsExpressionList returns itself there, so
    * nesting recurses into its own draw. One try block surrounds the whole loop, so an
    * ExpressionFailure from getArg or a child ends the loop: the later children are not drawn, and
    * only a message is printed to standard output.
    */
   public void draw(GraphicsRenderer g) {
      // Draw the whole list of graphics elements.
      final int size = getArgCount();
      try {
         for (int i=0; i<size; i++) {
            Expression child = getArg(i);
            // The type is tested for each element here instead of relying on how the element
            // entered the list.
            if (child instanceof GraphicsExpression) {
               GraphicsExpression ge = ((GraphicsExpression) child);
               Drawable n = ge.getGraphics();

               n.draw(g);
            }
         }
      } catch (ExpressionFailure unused) {
         System.out.println("GraphicsExpressionList: Unexpected InvalidChildException");
      }
   }


   /** Returns the bounding box for this GraphicsExpressionList, defined as the
       union of the bounding boxes of its children. */
   public BoundingBox getBoundingBox() {
      // Null for an empty list, and null while no child has been accepted. Callers that combine or
      // measure boxes have to allow for that.
      return accumulated;
   }

   /**
    * The list is its own Drawable. This lets a list be added to another list and drawn through the
    * same path as any single shape.
    */
   public Drawable getGraphics() {
      return this;
   }

   /**
    * Reported as non-constant because the registered methods change the list in place after it
    * exists.
    */
   public boolean isConstant() {
      return false;
   }

   /**
    * Evaluation yields this same object, not a copy. Every reference to a list therefore sees
    * shapes added through any other reference.
    */
   public Expression evaluate(Environment env) {
      return this;
   }

   /**
    * The same object is equivalent at once. Any other object must also be a
    * GraphicsExpressionList, and then childrenEqual compares the children with the same match
    * context and unit flag. Pen state and the accumulated box play no part in the comparison.
    */
   public boolean isEquivalent(Expression e, MatchContext mc, Environment env,
                                           boolean respectUnits) {
      if (e == this)
         return true;

      if (!(e instanceof GraphicsExpressionList))
         return false;

      return childrenEqual(e, mc, env, respectUnits);
   }

   /**
    * Supplies TYPE_NAME, the same string hasMember accepts and the label the method table is built
    * with.
    */
   public String getTypeName() {
      return TYPE_NAME;
   }


    /**
     * Add a graphics expression to this node.  Children that are not
     * graphics expressions are rejected with an error message.
     */
    public void addChild(Expression e) {
      // The box is combined before the child is stored. If getBoundingBox or the union throws, the
      // child is not added and accumulated keeps its previous value. Such failures, and arguments
      // that are not graphics expressions, only print to standard error. The caller gets no
      // exception and no return value showing that the child was dropped.
      if (e instanceof GraphicsExpression) {
         GraphicsExpression ge = ((GraphicsExpression) e);
         Drawable n = ge.getGraphics();
         try {
            // The first accepted child's box is taken as it is. Later boxes are merged: for
            // example, [0,10]x[0,5] followed by [5,20]x[-2,3] gives [0,20]x[-2,5].
            if (accumulated == null) {
               accumulated = n.getBoundingBox();
            } else {
               accumulated = BoundingBox.union(accumulated,
                  n.getBoundingBox());
            }
            // The early return skips the trailing error line, which is reached only from the
            // rejection and exception branches.
            super.addChild(e);
            return;
         } catch (ConformanceException ce) {
            // Each of the three handlers only logs the problem and falls through to the final
            // message. The list and its bounds are left exactly as before the call.
            System.err.println("GraphicsExpressionList.appendChild:  " + ce);
         } catch (NumericException ne) {
            System.err.println("GraphicsExpressionList.appendChild:  " + ne);
         } catch (IntervalOverlapException ie) {
            System.err.println("GraphicsExpressionList.appendChild:  " + ie);
         }
      } else {
         System.err.println("GraphicsExpressionList:  not a GraphicsExpression!");
      }
      System.err.println("GraphicsExpressionList:  appendChild error.");
   }



   /**
    * The env argument is not consulted. The frame belongs to this list alone and is built once, on
    * first use.
    */
   public VariableBindings getFrame(Environment env) {
      if (wrapper == null)
         wrapper = new EmptyObjectContextFrame(this);

      return wrapper;
   }

   /**
    * All lists share one GraphicsMethods table. Each method body takes the list it acts on from
    * its receiver argument, not from the table, which is why a single table can serve every
    * instance.
    */
   public synchronized FunctionTable2 getScope(Environment env) {
      if (methodTable == null)
         methodTable = new GraphicsMethods();

      return methodTable;
   }


   /**
    * True only for the exact strings "graphics" and TYPE_NAME, compared case-sensitively. A null
    * name throws NullPointerException from equals.
    */
   public boolean hasMember(String name) {
      return (name.equals("graphics") || TYPE_NAME.equals(name));
   }



    /** Sets the stroke width for the drawing elements in this list. */
    public void setLineWidth(Quantity2 q) {
      // Walks the children in order and pushes q into each one that is a GraphicsPathTarget. A
      // nested list recurses into its own children the same way. Example: with children line,
      // rect, stroke change, line, the first two get q, the method returns at the stroke change,
      // and the last line keeps the width it was built with.
      final int size = getArgCount();

      try {
         for (int i=0; i<size; i++) {
            Expression child = getArg(i);

            // An explicit stroke change stops the propagation to all later
            // children.
            if (child instanceof StrokeChangeExpression)
               return;

            // Children that are not path targets are passed over without stopping the walk.
            if (child instanceof GraphicsPathTarget) {
               GraphicsPathTarget t = (GraphicsPathTarget) child;
               t.setLineWidth(q);
            }
         }
      } catch (ExpressionFailure unused) {
         // An ExpressionFailure ends the walk early. Children after the failing index keep their
         // old widths, and only a message on standard error records the failure.
         System.err.println("GraphicsExpressionList:  unexpected InvalidChildException");
      }
   }




   /** Returns a ColorValue for the given red, green, and blue
     arguments.  Each must be between 0.0 and 1.0 inclusive, otherwise an
     ArgumentException is thrown.*/
   public static ColorValue colorRgb(Environment env, Expression red,
         Expression green, Expression blue)
         throws ArgumentException {
      // All three conversions run before any range check. A non-real value in any argument is
      // swallowed by the empty catch, and an out-of-range value skips the return. Both cases end
      // in the same ArgumentException, which is reported against the red expression whichever
      // component was wrong.
      try {
         double rd = BuiltinFunctions.asDouble(red);
         double gd = BuiltinFunctions.asDouble(green);
         double bd = BuiltinFunctions.asDouble(blue);

         // The bounds are inclusive. (0.0, 1.0, 0.5) builds a colour, while (1.01, 0, 0) or (-0.1,
         // 0, 0) falls through to the exception.
         if (rd >=0.0 && rd <= 1.0 && gd >= 0.0 && gd <= 1.0 &&
             bd >= 0.0 && bd <= 1.0) {
            return new ArgbColor(rd,gd,bd);
         }
      } catch (NotRealException ise) {}

      // Drop through on error
      throw new ArgumentException("graphics.color:  Invalid color.  Value must be between 0.0 and 1.0 inclusive.", red);
   }


   /** Returns a ColorValue for the given red, green, blue, and alpha
     arguments.  Each must be between 0.0 and 1.0 inclusive, otherwise an
     ArgumentException is thrown.
   */
   public static ColorValue colorRgba(Environment env, Expression red,
            Expression green, Expression blue, Expression alpha)
            throws ArgumentException {
      // Follows the same pattern as colorRgb with a fourth alpha value. Any non-real or
      // out-of-range value ends in the one ArgumentException against red.
      try {
         double rd = BuiltinFunctions.asDouble(red);
         double gd = BuiltinFunctions.asDouble(green);
         double bd = BuiltinFunctions.asDouble(blue);
         double ad = BuiltinFunctions.asDouble(alpha);

         // Alpha obeys the same inclusive 0.0 to 1.0 rule as the colour channels. For example, (1,
         // 0, 0, 0.5) passes and (1, 0, 0, 2) fails.
         if (rd >=0.0 && rd <= 1.0 && gd >= 0.0 && gd <= 1.0 &&
             bd >= 0.0 && bd <= 1.0 && ad >= 0.0 && ad <= 1.0) {
            return new ArgbColor(rd,gd,bd,ad);
         }
      } catch (NotRealException ise) {}

      // Drop through on error
      throw new ArgumentException("graphics.color:  Invalid color.  Value must be between 0.0 and 1.0 inclusive.", red);
   }


   /** A class that encapsulates the methods defined on graphics objects. */
   private static class GraphicsMethods extends FunctionTable {
      /**
       * Registers every script-visible graphics method in a table labelled with TYPE_NAME. Each
       * entry is an anonymous method object for a fixed argument count. Its doMethod receives the
       * receiver first, casts it to GraphicsExpressionList and calls a named helper. The names
       * color, show, write, writeTransparent, text and font are each registered more than once,
       * with different argument counts.
       */
      GraphicsMethods() {
         super(TYPE_NAME);
         // The new line is built with the list's current strokeWidth, so a later stroke call does
         // not change lines already added. A ConformanceException raised while converting or
         // building maps to UnitsMismatchException. NumericException and IntervalOverlapException
         // map to ArgumentException. The other shape methods repeat this mapping.
         this.registerFunction("line", new FourArgMethod(false) {
            protected Expression doLine(Environment env,
                  GraphicsExpressionList graphicsList, Expression x1e,
                  Expression y1e, Expression x2e, Expression y2e)
                  throws ExpressionException {

               try {
                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);
                  Quantity2 x2 = BuiltinFunctions.asUnit(x2e);
                  Quantity2 y2 = BuiltinFunctions.asUnit(y2e);

                  // addChild can still drop the line after logging if its bounding box cannot be
                  // computed. This method returns VoidExpression either way.
                  graphicsList.addChild(
                     new LineExpression(x1, y1, x2, y2,
                        graphicsList.strokeWidth));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               // x0 is the receiver, so the four script arguments arrive as x1 to x4 and are
               // passed on in that order as x1, y1, x2, y2.
               return doLine(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });


         // The one-argument form accepts only a ready-made ColorChangeExpression. It appends that
         // same object and returns it. Any other value is rejected with an ArgumentException.
         this.registerFunction("color", new MethodFunction(false) {

             protected Expression useColor(Environment env,
                   GraphicsExpressionList graphicsList, Expression expr)
                   throws ExpressionException {

                // Plain numbers are not accepted here. They belong to the three- and four-argument
                // color entries registered below.
                if (expr instanceof ColorChangeExpression) {
                   graphicsList.addChild((ColorChangeExpression) expr);
                   return expr;
                }

                throw new ArgumentException("graphics.color:  Argument to color[x] must be a ColorChangeExpression.", this);
             }

             protected Expression doMethod(Environment env, Expression scope,
                                          Expression arg1)
                   throws ExpressionException {
                return useColor(env, (GraphicsExpressionList) scope, arg1);
             }
          });



         // The three-number form passes the values through colorRgb, which enforces the inclusive
         // 0 to 1 range. The change expression built from the colour is appended and returned, not
         // VoidExpression.
         this.registerFunction("color", new ThreeArgMethod(false) {
            protected Expression setRgbColor(Environment env,
                  GraphicsExpressionList graphicsList,  Expression red,
                  Expression green, Expression blue) throws ExpressionException {
               try {
                  ColorChangeExpression ccl =
                     ColorChangeExpression.getInstance(
                        GraphicsExpressionList.colorRgb(env, red, green,
                        blue) );

                  graphicsList.addChild(ccl);
                  return ccl;

               } catch (ArgumentException ae) {
                  // Replaces colorRgb's exception, which points at the red expression, with one
                  // that points at this method.
                  throw new
ArgumentException("graphics.color:  Invalid color.  Value must be between 0.0 and 1.0 inclusive.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression scope,
                                          Expression arg1, Expression arg2,
                                          Expression arg3)
                  throws ExpressionException {
               return setRgbColor(env, (GraphicsExpressionList) scope, arg1,
                  arg2, arg3);
            }
         });


         // Same as the three-argument form, except that an alpha value is checked by colorRgba
         // along with the channels.
         this.registerFunction("color", new FourArgMethod(false) {
            protected Expression setRgbaColor(Environment env,
                  GraphicsExpressionList graphicsList,  Expression red,
                  Expression green, Expression blue, Expression alpha)
                  throws ExpressionException {

               try {
                  ColorChangeExpression ccl =
                     ColorChangeExpression.getInstance(
                        GraphicsExpressionList.colorRgba(env, red, green,
                        blue, alpha) );
                  // The change is appended to the list and also returned, as in the RGB form, so
                  // the script gets the change object back.
                  graphicsList.addChild( ccl );
                  return ccl;

               } catch (ArgumentException ae) {
                  throw new
ArgumentException("graphics.color:  Invalid color.  Value must be between 0.0 and 1.0 inclusive.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression scope,
                                          Expression arg1, Expression arg2,
                                          Expression arg3, Expression arg4)
                  throws ExpressionException {
               return setRgbaColor(env, (GraphicsExpressionList) scope, arg1,
                  arg2, arg3, arg4);
            }
         });



         // Corner-and-size form. x1 and y1 become the rectangle origin, and w and h pass through
         // unchanged. The true flag is set by every fill method; the draw methods pass false in
         // the same position.
         this.registerFunction("fillRectSize", new FourArgMethod(false) {

            protected Expression fillRectBySize(Environment env,
                  GraphicsExpressionList graphicsList, Expression x1e,
                  Expression y1e, Expression we, Expression he)
                  throws ExpressionException {

               try {

                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);
                  Quantity2 w = BuiltinFunctions.asUnit(we);
                  Quantity2 h = BuiltinFunctions.asUnit(he);

                  // The current stroke width is read at this moment and kept by the rectangle.
                  graphicsList.addChild(
                     new RectangleExpression(x1, y1, w, h, true,
                           graphicsList.strokeWidth));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return fillRectBySize(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4);
            }
         });



         // Corner-to-corner form. The size comes from the difference between the opposite sides,
         // not from explicit width and height arguments.
         this.registerFunction("fillRectSides", new FourArgMethod(false) {

            protected Expression fillRectBySides(Environment env,
                  GraphicsExpressionList graphicsList, Expression x1e,
                  Expression y1e, Expression x2e, Expression y2e)
                  throws ExpressionException {

               try {

                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 x2 = BuiltinFunctions.asUnit(x2e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);
                  Quantity2 y2 = BuiltinFunctions.asUnit(y2e);

                  // Example: x1=1, x2=4, y1=2, y2=6 gives w=3 and h=4 with origin (1, 2). If x2 is
                  // less than x1, the width is negative and is passed on as it is.
                  Quantity2 w = UnitMath2.subtract(x2, x1);
                  Quantity2 h = UnitMath2.subtract(y2, y1);

                  graphicsList.addChild(
                     new RectangleExpression(x1, y1, w, h, true,
                     graphicsList.strokeWidth));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return fillRectBySides(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4);
            }
         });


         // Centre form. The point given is the middle of the rectangle, not a corner.
         this.registerFunction("fillRectCenter", new FourArgMethod(false) {

            protected Expression fillRectByCenter(Environment env,
                  GraphicsExpressionList graphicsList, Expression x1e,
                  Expression y1e, Expression we, Expression he)
                  throws ExpressionException {

               try {

                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);
                  Quantity2 w = BuiltinFunctions.asUnit(we) ;
                  Quantity2 h = BuiltinFunctions.asUnit(he);
                  // Half the size is taken off the centre to get the corner. Centre (5, 5) with
                  // w=4, h=2 gives hw=2, hh=1 and corner (3, 4), while w and h stay the full size.
                  Quantity2 hw = UnitMath2.divide(w, Scalar.TWO);
                  Quantity2 hh = UnitMath2.divide(h, Scalar.TWO);
                  Quantity2 sx0 = UnitMath2.subtract(x1, hw);
                  Quantity2 sy0 = UnitMath2.subtract(y1, hh);

                  graphicsList.addChild(
                     new RectangleExpression(sx0, sy0, w, h, true,
                        graphicsList.strokeWidth));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return fillRectByCenter(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4);
            }
         });


         // Same corner-and-size geometry as fillRectSize, but the EllipseShape also receives env.
         this.registerFunction("fillEllipseSize", new FourArgMethod(false) {

            protected Expression fillEllipseBySize(Environment env,
                  GraphicsExpressionList graphicsList, Expression x1e,
                  Expression y1e, Expression we, Expression he)
                  throws ExpressionException {

               try {

                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);
                  Quantity2 w = BuiltinFunctions.asUnit(we);
                  Quantity2 h = BuiltinFunctions.asUnit(he);

                  // The ellipse is given the origin and size as they are, with the fill flag true
                  // and the current stroke width.
                  graphicsList.addChild(
                     new EllipseShape(x1, y1, w, h, true,
                           graphicsList.strokeWidth, env));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return fillEllipseBySize(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4);
            }
         });




         // Corner-to-corner ellipse. The size is derived as in fillRectSides.
         this.registerFunction("fillEllipseSides", new FourArgMethod(false) {
            protected Expression fillEllipseBySides(Environment env,
                  GraphicsExpressionList graphicsList,
                  Expression x1e, Expression y1e, Expression x2e,
                  Expression y2e) throws ExpressionException {

               try {

                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 x2 = BuiltinFunctions.asUnit(x2e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);
                  Quantity2 y2 = BuiltinFunctions.asUnit(y2e);

                  // For example, corners (0, 0) and (6, 4) give an ellipse of size 6 by 4 whose
                  // origin is the first corner.
                  Quantity2 w = UnitMath2.subtract(x2, x1);
                  Quantity2 h = UnitMath2.subtract(y2, y1);

                  graphicsList.addChild(new EllipseShape(x1, y1,
                     w, h, true, graphicsList.strokeWidth, env));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return fillEllipseBySides(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4);
            }
         });


         // Centre form of the filled ellipse. The arithmetic matches fillRectCenter.
         this.registerFunction("fillEllipseCenter", new FourArgMethod(false) {
            protected Expression fillEllipseByCenter(Environment env,
                  GraphicsExpressionList graphicsList, Expression x1e,
                  Expression y1e, Expression we, Expression he)
                  throws ExpressionException {

               try {

                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);
                  Quantity2 w = BuiltinFunctions.asUnit(we);
                  Quantity2 h = BuiltinFunctions.asUnit(he);
                  // Centre (10, 10) with size 8 by 6 gives halves 4 and 3 and origin (6, 7).
                  Quantity2 hw = UnitMath2.divide(w, Scalar.TWO);
                  Quantity2 hh = UnitMath2.divide(h, Scalar.TWO);
                  Quantity2 sx0 = UnitMath2.subtract(x1, hw);
                  Quantity2 sy0 = UnitMath2.subtract(y1, hh);
                  graphicsList.addChild(new EllipseShape(sx0, sy0,
                     w, h, true, graphicsList.strokeWidth, env));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return fillEllipseByCenter(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4);
            }
         });




         // Outline version of fillRectSize. The four conversions run inline inside the constructor
         // call, in argument order, and false stands where the fill methods pass true.
         this.registerFunction("drawRectSize", new FourArgMethod(false) {

            protected Expression drawRectBySize(Environment env,
                  GraphicsExpressionList graphicsList, Expression x0,
                  Expression y0, Expression w, Expression h)
                  throws ExpressionException {

               try {
                  graphicsList.addChild(
                     new RectangleExpression(
                        BuiltinFunctions.asUnit(x0),
                        BuiltinFunctions.asUnit(y0),
                        BuiltinFunctions.asUnit(w),
                        BuiltinFunctions.asUnit(h),
                        false, graphicsList.strokeWidth));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return drawRectBySize(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });



         // Outline version of fillRectSides, with the same side-difference rule for the size.
         this.registerFunction("drawRectSides", new FourArgMethod(false) {

            protected Expression drawRectBySides(Environment env,
                  GraphicsExpressionList graphicsList, Expression x0e,
                  Expression y0e, Expression x1e, Expression y1e)
                  throws ExpressionException {

               try {

                  Quantity2 x0 = BuiltinFunctions.asUnit(x0e);
                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 y0 = BuiltinFunctions.asUnit(y0e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);

                  // Corners (2, 3) and (5, 9) give w=3, h=6 at origin (2, 3).
                  Quantity2 w = UnitMath2.subtract(x1, x0);
                  Quantity2 h = UnitMath2.subtract(y1, y0);

                  graphicsList.addChild(
                     new RectangleExpression(x0, y0, w, h, false,
                     graphicsList.strokeWidth));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return drawRectBySides(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });


         // Outline version of fillRectCenter. The origin is the centre minus half the width and
         // half the height.
         this.registerFunction("drawRectCenter", new FourArgMethod(false) {

            protected Expression drawRectByCenter(Environment env,
                  GraphicsExpressionList graphicsList, Expression xe,
                  Expression ye, Expression we, Expression he)
                  throws ExpressionException {

               try {

                  Quantity2 x = BuiltinFunctions.asUnit(xe);
                  Quantity2 y = BuiltinFunctions.asUnit(ye);
                  Quantity2 w = BuiltinFunctions.asUnit(we);
                  Quantity2 h = BuiltinFunctions.asUnit(he);
                  Quantity2 hw = UnitMath2.divide(w, Scalar.TWO);
                  Quantity2 hh = UnitMath2.divide(h, Scalar.TWO);
                  Quantity2 sx0 = UnitMath2.subtract(x, hw);
                  Quantity2 sy0 = UnitMath2.subtract(y, hh);

                  graphicsList.addChild(
                     new RectangleExpression(sx0, sy0, w, h, false,
                        graphicsList.strokeWidth));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return drawRectByCenter(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });


         // Outline ellipse from corner and size. Like drawRectSize, it converts the arguments
         // inline and passes env through to EllipseShape.
         this.registerFunction("drawEllipseSize", new FourArgMethod(false) {

            protected Expression drawEllipseBySize(Environment env,
                  GraphicsExpressionList graphicsList, Expression x0,
                  Expression y0, Expression w, Expression h)
                  throws ExpressionException {

               try {
                  graphicsList.addChild(
                     new EllipseShape(
                        BuiltinFunctions.asUnit(x0),
                        BuiltinFunctions.asUnit(y0),
                        BuiltinFunctions.asUnit(w),
                        BuiltinFunctions.asUnit(h),
                        false, graphicsList.strokeWidth, env));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return drawEllipseBySize(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });



         // Outline ellipse from two opposite corners, using the same difference rule as
         // drawRectSides.
         this.registerFunction("drawEllipseSides", new FourArgMethod(false) {

            protected Expression drawEllipseBySides(Environment env,
                  GraphicsExpressionList graphicsList, Expression x0e,
                  Expression y0e, Expression x1e, Expression y1e)
                  throws ExpressionException {

               try {

                  Quantity2 x0 = BuiltinFunctions.asUnit(x0e);
                  Quantity2 x1 = BuiltinFunctions.asUnit(x1e);
                  Quantity2 y0 = BuiltinFunctions.asUnit(y0e);
                  Quantity2 y1 = BuiltinFunctions.asUnit(y1e);

                  Quantity2 w = UnitMath2.subtract(x1, x0);
                  Quantity2 h = UnitMath2.subtract(y1, y0);

                  graphicsList.addChild(
                     new EllipseShape(x0, y0, w, h, false,
                     graphicsList.strokeWidth, env));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return drawEllipseBySides(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });


         // Outline ellipse centred on (xe, ye), with the origin found by subtracting half of each
         // dimension.
         this.registerFunction("drawEllipseCenter", new FourArgMethod(false) {

            protected Expression drawEllipseByCenter(Environment env,
                  GraphicsExpressionList graphicsList, Expression xe,
                  Expression ye, Expression we, Expression he)
                  throws ExpressionException {

               try {

                  Quantity2 x = BuiltinFunctions.asUnit(xe);
                  Quantity2 y = BuiltinFunctions.asUnit(ye);
                  Quantity2 w = BuiltinFunctions.asUnit(we);
                  Quantity2 h = BuiltinFunctions.asUnit(he);
                  Quantity2 hw = UnitMath2.divide(w, Scalar.TWO);
                  Quantity2 hh = UnitMath2.divide(h, Scalar.TWO);
                  Quantity2 sx0 = UnitMath2.subtract(x, hw);
                  Quantity2 sy0 = UnitMath2.subtract(y, hh);

                  graphicsList.addChild(
                     new EllipseShape(sx0, sy0, w,
                     h,false, graphicsList.strokeWidth, env));

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException(ce.toString(), this);
               } catch (NumericException ne) {
                  throw new ArgumentException(ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException(ie.toString(), this);
               }

               return VoidExpression.INSTANCE;
            }


            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4)
                  throws ExpressionException {
               return drawEllipseByCenter(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });




         // The print permission is checked first, so a refusal throws before any view is created.
         // The ScalingTranslatingPrinter view is given this list as its Drawable and no options
         // (null).
         this.registerFunction("print", new NoArgMethod(false) {
            protected Expression printGraphics(Environment env,
                   GraphicsExpressionList graphicsNode)
                   throws ExpressionException, SecurityException
            {
               env.getSecurityHelper().checkPrint();
               env.getGraphicsViewFactory().createGraphicsView(
                  "ScalingTranslatingPrinter", graphicsNode.getGraphics(),
                  env, "Print Job", null);
               return VoidExpression.INSTANCE;
            }

            // NoArgMethod passes the receiver as a plain Object, which is cast to the list here.
            protected Expression doMethod(Environment env, Object thisObj)
                   throws ExpressionException
            {
               return printGraphics(env, (GraphicsExpressionList) thisObj);
            }
         });



         // Tiled printing. The permission check comes before the tile counts are converted.
         this.registerFunction("printTiled", new TwoArgMethod(false) {
            protected Expression printTiled(Environment env,
                   GraphicsExpressionList graphicsNode, Expression xe, Expression ye)
                   throws ExpressionException, SecurityException
            {
               env.getSecurityHelper().checkPrint();
               try {
                  // Both counts must be integers. For example, (2, 3) becomes Point2(2, 3), which
                  // is passed to the TilingPrinter view as its options object.
                  Point2 tiles = new Point2(BuiltinFunctions.asInt(xe),
                                            BuiltinFunctions.asInt(ye));
                  env.getGraphicsViewFactory().createGraphicsView(
                     "TilingPrinter", graphicsNode.getGraphics(),
                     env, "Print Job", tiles);
                  return VoidExpression.INSTANCE;
               } catch (NotAnIntegerException nai) {
                  return null;
               }
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2)
                   throws ExpressionException
            {
               return printTiled(env, (GraphicsExpressionList) x0, x1, x2);
            }
         });


         // Opens the default view with no sizing options. It returns whatever the view factory
         // returns, unlike most methods here, which return VoidExpression.
         this.registerFunction("show", new NoArgMethod(false) {
            protected Expression showGraphics(Environment env,
                   GraphicsExpressionList graphicsList)
                   throws ExpressionException, SecurityException
            {
               return env.getGraphicsViewFactory().createDefaultGraphicsView(graphicsList.getGraphics(), env, "Calrira graphics", null);
            }

            protected Expression doMethod(Environment env, Object scope)
                   throws ExpressionException
            {
               return showGraphics(env, (GraphicsExpressionList) scope);
            }
         });
         // Width and height must both convert to integers; otherwise the call fails with an
         // ArgumentException that names this method.
         this.registerFunction("show", new TwoArgMethod(false) {
            protected Expression showSized(Environment env,
                   GraphicsExpressionList graphicsList, Expression xe, Expression ye)
                   throws ExpressionException, SecurityException
            {
               int x;
               int y;
               try {
                  x = BuiltinFunctions.asInt(xe);
                  y = BuiltinFunctions.asInt(ye);
               } catch (NotAnIntegerException nai) {
                   throw new ArgumentException("Arguments to graphics.show[width, height] must both be dimensionless integers.", this);
               }

               // Only width and height are set on the options. The margin field is not assigned in
               // this form.
               BoxOptions bo = new BoxOptions();
               bo.width = new Integer(x);
               bo.height = new Integer(y);

               return env.getGraphicsViewFactory().createDefaultGraphicsView(graphicsList.getGraphics(), env, "Calrira graphics",
                     bo);
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2)
                   throws ExpressionException
            {
               return showSized(env, (GraphicsExpressionList) x0, x1, x2);
            }
         });
         // Same as the two-argument show plus a margin quantity. The try block catches only
         // NotAnIntegerException, so a failing margin conversion propagates as whatever asUnit
         // throws.
         this.registerFunction("show", new ThreeArgMethod(false) {
            protected Expression showWithMargin(Environment env,
                   GraphicsExpressionList graphicsList, Expression xe,
                   Expression ye, Expression margine)
                   throws ExpressionException, SecurityException
            {
               int x;
               int y;
               Quantity2 margin;
               try {
                  x = BuiltinFunctions.asInt(xe);
                  y = BuiltinFunctions.asInt(ye);
                  margin = BuiltinFunctions.asUnit(margine);
               } catch (NotAnIntegerException nai) {
                   throw new ArgumentException("Arguments to graphics.show[width, height] must both be dimensionless integers.", this);
               }

               BoxOptions bo = new BoxOptions();
               bo.width = new Integer(x);
               bo.height = new Integer(y);
               bo.margin = margin;

               return env.getGraphicsViewFactory().createDefaultGraphicsView(graphicsList.getGraphics(),
                     env, "Calrira graphics", bo);
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2, Expression x3)
                   throws ExpressionException
            {
               return showWithMargin(env, (GraphicsExpressionList) x0, x1, x2, x3);
            }
         });



         // The filename "-" selects the environment's raw output stream, or System.out when there
         // is none. Any other string becomes a File that must pass checkWrite. The destination,
         // and with it the write check, is settled before the format argument is examined, so a
         // bad format is reported only after a permitted file check.
         this.registerFunction("writeFormat", new FourArgMethod(false) {
            protected Expression writeFormat(Environment env,
                   GraphicsExpressionList graphicsList, Expression filenameExpr,
                   Expression formatExpr, Expression widthe, Expression heighte)
                   throws ExpressionException
            {

               // As with the font style argument, a string arrives as a StringExpression
               // and its text is read with getClassName. Any other kind of value is rejected with
               // the error below.
               if (filenameExpr instanceof StringExpression) {
                  String filenameString = ((StringExpression) filenameExpr).getValue();
                  Object dest;

                  // The comparison with "-" is exact. A name such as " -" or "./-" is treated as
                  // an ordinary file path.
                  if (filenameString.equals("-")) {
                     // Write to raw output
                     OutputStream raw = env.getOutputManager().getRawOutputStream();
                     if (raw != null) {
                        dest = raw;
                     } else {
                        dest = System.out;
                     }
                  } else {
                     // Write to File
                     dest = new File(filenameString);
                     // Only the file branch asks the security helper; writing to the raw stream or
                     // System.out needs no check here.
                     env.getSecurityHelper().checkWrite((File)dest);
                  }

                  if (formatExpr instanceof StringExpression) {
                     String formatString = ((StringExpression) formatExpr).getValue();
                     Quantity2 width = BuiltinFunctions.asUnit(widthe);
                     Quantity2 height = BuiltinFunctions.asUnit(heighte);

                     // LabeledValue bundles the destination, format name, size and a final flag.
                     // The flag is false here and true in the transparent variants, and the
                     // ImageRenderer view receives the whole bundle as its options.
                     LabeledValue lv = new LabeledValue(dest, formatString, width, height, false);
                     env.getGraphicsViewFactory().createGraphicsView("ImageRenderer", graphicsList.getGraphics(),
                                          env, "Calrira graphics", lv);
                     return VoidExpression.INSTANCE;

                  } else {
                     throw new ArgumentException("graphics.writeFormat[filename, format, width, height]:  Second argument must be a string indicating a format.", this);
                  }
               } else {
                  throw new ArgumentException("graphics.writeFormat[filename, format, width, height]:  First argument must be a filename.", this);
               }
            }

            // The receiver arrives as x0, followed by filename, format, width and height.
            protected Expression doMethod(Environment env, Expression x0, Expression x1,
                                          Expression x2, Expression x3, Expression x4)
                   throws ExpressionException
            {
               return writeFormat(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });





         // With no format argument, the format slot of LabeledValue is null, so "-" is refused and
         // only a real file name is accepted. That file is checked by checkWrite before the size
         // is converted.
         this.registerFunction("write", new ThreeArgMethod(false) {
            protected Expression writeSized( Environment env,
                   GraphicsExpressionList graphicsList, Expression filenameExpr,
                   Expression widthe, Expression heighte ) throws ExpressionException
            {
               if (filenameExpr instanceof StringExpression) {
                  String filenameString = ((StringExpression) filenameExpr).getValue();

                  if (filenameString.equals("-")) {
                     throw new ArgumentException("graphics.write[filename, width, height]:  Filename \"-\" not allowed, as format to write is unspecified.  Use writeFormat method instead and specify the file format.", this);
                  }

                  // Write to File
                  File dest = new File(filenameString);
                  env.getSecurityHelper().checkWrite(dest);

                  Quantity2 width = BuiltinFunctions.asUnit(widthe);
                  Quantity2 height = BuiltinFunctions.asUnit(heighte);

                  // Five-argument LabeledValue, so no insets are supplied in this form.
                  LabeledValue lv = new LabeledValue(dest, null, width, height, false);
                  env.getGraphicsViewFactory().createGraphicsView("ImageRenderer", graphicsList.getGraphics(),
                                          env, "Calrira graphics", lv);
                  return VoidExpression.INSTANCE;
               } else {
                  throw new ArgumentException("graphics.write[filename, width, height]:  First argument must be a filename.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression x0, Expression x1,
                                          Expression x2, Expression x3)
                   throws ExpressionException
            {
               return writeSized(env, (GraphicsExpressionList) x0, x1, x2, x3);
            }
         });



         // Like the three-argument write, plus an insets quantity that selects the six-argument
         // LabeledValue constructor.
         this.registerFunction("write", new FourArgMethod(false) {
            protected Expression writeWithInsets( Environment env,
                   GraphicsExpressionList graphicsList, Expression filenameExpr,
                   Expression widthe, Expression heighte, Expression insetse )
                   throws ExpressionException
            {
               if (filenameExpr instanceof StringExpression) {
                  String filenameString = ((StringExpression) filenameExpr).getValue();

                  if (filenameString.equals("-")) {
                     throw new ArgumentException("graphics.write[filename, width, height, insets]:  Filename \"-\" not allowed, as format to write is unspecified.  Use writeFormat method instead and specify the file format.", this);
                  }

                  // Write to File
                  File dest = new File(filenameString);
                  // The permission check happens before any of the three quantities is converted.
                  env.getSecurityHelper().checkWrite(dest);

                  Quantity2 width = BuiltinFunctions.asUnit(widthe);
                  Quantity2 height = BuiltinFunctions.asUnit(heighte);
                  Quantity2 insets = BuiltinFunctions.asUnit(insetse);

                  LabeledValue lv = new LabeledValue(dest, null, width, height, insets, false);
                  env.getGraphicsViewFactory().createGraphicsView("ImageRenderer", graphicsList.getGraphics(),
                                          env, "Calrira graphics", lv);
                  return VoidExpression.INSTANCE;
               } else {
                  throw new ArgumentException("graphics.write[filename, format, width, height]:  First argument must be a filename.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression x0, Expression x1,
                                          Expression x2, Expression x3, Expression x4)
                   throws ExpressionException
            {
               return writeWithInsets(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });





         // Same as the three-argument write, but the final LabeledValue flag is true.
         this.registerFunction("writeTransparent", new ThreeArgMethod(false) {
            protected Expression writeTransparent( Environment env,
                   GraphicsExpressionList graphicsList, Expression filenameExpr,
                   Expression widthe, Expression heighte ) throws ExpressionException
            {
               if (filenameExpr instanceof StringExpression) {
                  String filenameString = ((StringExpression) filenameExpr).getValue();

                  if (filenameString.equals("-")) {
                     throw new ArgumentException("graphics.writeTransparent[filename, width, height]:  Filename \"-\" not allowed, as format to write is unspecified.  Use writeFormatTransparent method instead and specify the file format.", this);
                  }

                  // Write to File
                  File dest = new File(filenameString);
                  env.getSecurityHelper().checkWrite(dest );

                  Quantity2 width = BuiltinFunctions.asUnit(widthe);
                  Quantity2 height = BuiltinFunctions.asUnit(heighte);

                  LabeledValue lv = new LabeledValue(dest, null, width, height, true);
                  env.getGraphicsViewFactory().createGraphicsView("ImageRenderer", graphicsList.getGraphics(),
                                          env, "Calrira graphics", lv);
                  return VoidExpression.INSTANCE;
               } else {
                  throw new ArgumentException("graphics.writeTransparent[filename, width, height]:  First argument must be a filename.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression x0, Expression x1,
                                          Expression x2, Expression x3)
                   throws ExpressionException
            {
               return writeTransparent(env, (GraphicsExpressionList) x0, x1, x2, x3);
            }
         });



         // Same as the four-argument write, with insets, but the final flag is true.
         this.registerFunction("writeTransparent", new FourArgMethod(false) {
            protected Expression writeTransparentWithInsets(Environment env,
                   GraphicsExpressionList graphicsList, Expression filenameExpr,
                   Expression widthe, Expression heighte, Expression insetse )
                   throws ExpressionException
            {
               if (filenameExpr instanceof StringExpression) {
                  String filenameString = ((StringExpression) filenameExpr).getValue();

                  if (filenameString.equals("-")) {
                     throw new ArgumentException("graphics.writeTransparent[filename, width, height, insets]:  Filename \"-\" not allowed, as format to write is unspecified.  Use writeFormat method instead and specify the file format.", this);
                  }

                  // Write to File
                  File dest = new File(filenameString);
                  env.getSecurityHelper().checkWrite(dest );

                  Quantity2 width = BuiltinFunctions.asUnit(widthe);
                  Quantity2 height = BuiltinFunctions.asUnit(heighte);
                  Quantity2 insets = BuiltinFunctions.asUnit(insetse);

                  LabeledValue lv = new LabeledValue(dest, null, width, height, insets, true);
                  env.getGraphicsViewFactory().createGraphicsView("ImageRenderer", graphicsList.getGraphics(),
                                          env, "Calrira graphics", lv);
                  return VoidExpression.INSTANCE;
               } else {
                  throw new ArgumentException("graphics.writeTransparent[filename, width, height, insets]:  First argument must be a filename.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression x0, Expression x1,
                                          Expression x2, Expression x3, Expression x4)
                   throws ExpressionException
            {
               return writeTransparentWithInsets(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });



         // Mirrors writeFormat, including the "-" stream choice and the order of checks, but with
         // the final LabeledValue flag set to true.
         this.registerFunction("writeFormatTransparent", new FourArgMethod(false) {
            protected Expression writeFormatTransparent(Environment env,
                   GraphicsExpressionList graphicsList, Expression filenameExpr,
                   Expression formatExpr, Expression widthe, Expression heighte)
                   throws ExpressionException, SecurityException
            {
               if (filenameExpr instanceof StringExpression) {
                  String filenameString = ((StringExpression) filenameExpr).getValue();
                  Object dest;

                  // As in writeFormat, the raw stream is preferred, and System.out is the fallback
                  // when the output manager has none.
                  if (filenameString.equals("-")) {
                     // Write to raw output
                     OutputStream raw = env.getOutputManager().getRawOutputStream();
                     if (raw != null) {
                        dest = raw;
                     } else {
                        dest = System.out;
                     }
                  } else {
                     // Write to File
                     dest = new File(filenameString);
                     env.getSecurityHelper().checkWrite((File)dest);
                  }

                  if (formatExpr instanceof StringExpression) {
                     String formatString = ((StringExpression) formatExpr).getValue();
                     Quantity2 width = BuiltinFunctions.asUnit(widthe);
                     Quantity2 height = BuiltinFunctions.asUnit(heighte);
                     LabeledValue lv = new LabeledValue(dest, formatString, width, height, true);
                     env.getGraphicsViewFactory().createGraphicsView("ImageRenderer", graphicsList.getGraphics(), env, "Calrira graphics", lv);
                     return VoidExpression.INSTANCE;
                  } else {
                     throw new ArgumentException("graphics.writeFormatTransparent[filename, format, width, height]:  Second argument must be a string indicating a format.", this);
                  }
               } else {
                  throw new ArgumentException("graphics.writeFormatTransparent[filename, format, width, height]:  First argument must be a filename.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression x0, Expression x1,
                                          Expression x2, Expression x3, Expression x4)
                   throws ExpressionException
            {
               return writeFormatTransparent(env, (GraphicsExpressionList) x0, x1, x2, x3, x4);
            }
         });




         // Sets a background colour. Each channel must be a real number from 0.0 to 1.0 inclusive,
         // and any failure ends in the one ArgumentException after the catch.
         this.registerFunction("backgroundColor", new ThreeArgMethod(false) {
            protected Expression setBackgroundColor(Environment env,
                  GraphicsExpressionList graphicsList, Expression e1,
                  Expression e2, Expression e3) throws ExpressionException {

               try {

                  double r = BuiltinFunctions.asDouble(e1);
                  double g = BuiltinFunctions.asDouble(e2);
                  double b = BuiltinFunctions.asDouble(e3);

                  // For example, (0.2, 0.2, 0.2) is accepted, while (0.2, 1.5, 0.2) falls through
                  // to the exception.
                  if (r >=0.0 && r <= 1.0 && g >= 0.0 && g <= 1.0 &&
                      b >= 0.0 && b <= 1.0) {
                     BackgroundColorChangeExpression bcce =
                        BackgroundColorChangeExpression.getInstance(
                           new ArgbColor(r,g,b));

                     // This must be the first element in a graphics tree.
                     if (graphicsList.getArgCount() >= 1 && graphicsList.getArg(0) instanceof BackgroundColorChangeExpression) {
                        // A second call replaces the entry at index 0 instead of stacking another
                        // one, so the later colour wins and a warning goes to standard error.
                        System.err.println("Warning:  setBackground already called for this graphics object!");
                        graphicsList.setChild(0, bcce);

                     } else {
                        // insertChild puts the entry ahead of every existing child, so draw visits
                        // it first no matter how many shapes were added before the call.
                        graphicsList.insertChild(0, bcce);
                     }
                     return VoidExpression.INSTANCE;
                  }
               } catch (NotRealException ise) {}

               // Drop through on error
               throw new ArgumentException("graphics.backgroundColor:  Invalid color.  Value must be between 0.0 and 1.0 inclusive.", this);
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3)
                  throws ExpressionException {
               return setBackgroundColor(env,
                  (GraphicsExpressionList) x0, x1, x2, x3);
            }
         });



         // Before appending, a path target is given the list's current stroke width, which is null
         // if stroke was never called. For a nested list, that width reaches its children up to
         // their first stroke change.
         this.registerFunction("add", new MethodFunction(false) {

            protected Expression addGraphics(Environment env,
                  GraphicsExpressionList graphicsList,
                  Expression graphicsExpr) throws ExpressionException,
SecurityException {

               if (graphicsExpr instanceof GraphicsPathTarget) {
                  GraphicsPathTarget t = (GraphicsPathTarget) graphicsExpr;
                  t.setLineWidth(graphicsList.strokeWidth);
               }

               // Values that are not graphics expressions are dropped inside addChild with a
               // message, and this method still returns VoidExpression.
               graphicsList.addChild(graphicsExpr);
               return VoidExpression.INSTANCE;
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1)
                   throws ExpressionException {
               return addGraphics(env, (GraphicsExpressionList) x0, x1);
            }
         });




         // Strings are used as they are, and any other value is turned into text by env.format, so
         // a number can be passed directly. The current font size and name are copied at this
         // call, and the alignment codes passed are 0 and 0.
         this.registerFunction("text", new ThreeArgMethod(false) {

            protected Expression drawText(Environment env,
                  GraphicsExpressionList graphicsList, Expression textExpr,
                  Expression x, Expression y) throws ExpressionException {

               String text;
               if (textExpr instanceof StringExpression) {
                  text = ((StringExpression) textExpr).getValue();
               } else {
                  text = env.format(textExpr);
               }

               // The position is converted before the try block, so its errors propagate as asUnit
               // raises them, without the "In graphics.drawText" prefix.
               Quantity2 sx = BuiltinFunctions.asUnit(x);
               Quantity2 sy = BuiltinFunctions.asUnit(y);

               try {

                  DrawTextExpression dte = new DrawTextExpression(text,
                     sx, sy, graphicsList.fontSize, graphicsList.fontName,
                     0, 0, env);

                  graphicsList.addChild(dte);

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException("In graphics.drawText:\n " + ce, this);
               } catch (NumericException ne) {
                  throw new ArgumentException("In graphics.drawText: \n " + ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException("In graphics.drawText: \n " + ie.toString(), this);
               }
               return VoidExpression.INSTANCE;
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3)
                   throws ExpressionException {
               return drawText(env, (GraphicsExpressionList) x0, x1, x2, x3);
            }
         });




         // Same as the three-argument text, with horizontal and vertical alignment strings parsed
         // by Alignment into the two integer codes.
         this.registerFunction("text", new FiveArgMethod(false) {

            protected Expression drawTextAligned(Environment env,
                  GraphicsExpressionList graphicsList, Expression textExpr,
                  Expression x, Expression y, Expression halign,
                  Expression valign) throws ExpressionException {

               String text;
               if (textExpr instanceof StringExpression) {
                  text = ((StringExpression) textExpr).getValue();
               } else {
                  text = env.format(textExpr);
               }

               Quantity2 sx = BuiltinFunctions.asUnit(x);
               Quantity2 sy = BuiltinFunctions.asUnit(y);

               // Both alignment arguments must be strings, or the call fails before any parsing.
               if (!(halign instanceof StringExpression) ||
                   !(valign instanceof StringExpression)) {
                  throw new ArgumentException("In graphics.text: Arguments 4 and 5 must be alignment specifiers.", this);
               }

               int alignH = Alignment.parseHorizontalAlignment(
                            ((StringExpression) halign).getValue());
               int alignV = Alignment.parseVerticalAlignment(
                            ((StringExpression) valign).getValue());

               try {

                  DrawTextExpression dte = new DrawTextExpression(text,
                     sx, sy, graphicsList.fontSize, graphicsList.fontName,
                     alignH, alignV, env);

                  graphicsList.addChild(dte);

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException("In graphics.text:\n " + ce, this);
               } catch (NumericException ne) {
                  throw new ArgumentException("In graphics.text: \n " + ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException("In graphics.text: \n " + ie.toString(), this);
               }
               return VoidExpression.INSTANCE;
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4,
                                          Expression x5)
                   throws ExpressionException {
               return drawTextAligned(env, (GraphicsExpressionList) x0, x1, x2, x3, x4, x5);
            }
         });




         // Updates the list's pen state, which later text calls read, and appends a
         // FontChangeExpression child. The pen fields are assigned before addChild, so they change
         // even if that child is then dropped.
         this.registerFunction("font", new ThreeArgMethod(false) {
            protected Expression setFont(Environment env,
                  GraphicsExpressionList graphicsList, Expression fontFamilyExpr,
                  Expression fontStyleExpr, Expression fontSizeExpr)
                  throws ExpressionException {

               if (fontFamilyExpr instanceof StringExpression) {

                  String fontFamily = ((StringExpression)
                                        fontFamilyExpr).getValue();

                  try {
                     int fontStyle = 0;

                     // If it's a string, try to parse it, otherwise just treat it
                     // as a number.
                     if (fontStyleExpr instanceof StringExpression) {
                        // A string style goes through FontChangeExpression.parseStyle, and
                        // anything else must convert to an integer.
                        fontStyle = FontChangeExpression.parseStyle(
                                    ((StringExpression) fontStyleExpr).getValue());
                     } else {
                        fontStyle = BuiltinFunctions.asInt(fontStyleExpr);
                     }
                     Quantity2 fontSize = BuiltinFunctions.asUnit(fontSizeExpr);

                     // Text added after this call uses the new name and size. Text already in the
                     // list keeps what it was built with.
                     graphicsList.fontSize = fontSize;
                     graphicsList.fontName = fontFamily;

                     graphicsList.addChild(new FontChangeExpression(
                           fontFamily, fontStyle, fontSize));

                  } catch (NumericException ne) {
                     throw new ArgumentException("In graphics.font:  second argument (style) should be a string.", this);
                  }
                  return VoidExpression.INSTANCE;

               } else {
                  throw new ArgumentException(
"In graphics.font: first argument should be string.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3)
                   throws ExpressionException {
               return setFont(env, (GraphicsExpressionList) x0, x1, x2, x3);
            }
         });

         // Two-argument font. The style is fixed at 0, and the pen state and child are updated as
         // in the three-argument form.
         this.registerFunction("font", new TwoArgMethod(false) {
            protected Expression setFontSimple(Environment env,
                  GraphicsExpressionList graphicsList, Expression fontFamilyExpr,
                  Expression fontSizeExpr) throws ExpressionException {

               if (fontFamilyExpr instanceof StringExpression) {

                  String fontFamily = ((StringExpression)
                                        fontFamilyExpr).getValue();

                     int fontStyle = 0;

                     Quantity2 fontSize = BuiltinFunctions.asUnit(fontSizeExpr);

                     graphicsList.fontSize = fontSize;
                     graphicsList.fontName = fontFamily;

                     graphicsList.addChild(new FontChangeExpression(
                           fontFamily, fontStyle, fontSize));

                  return VoidExpression.INSTANCE;

               } else {
                  throw new ArgumentException(
"In graphics.font: first argument should be string.", this);
               }
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2)
                   throws ExpressionException {
               return setFontSimple(env, (GraphicsExpressionList) x0, x1, x2);
            }
         });




         // The width is stored on the list, so shapes added later are built with it. A
         // StrokeChangeExpression child is appended as well, and that child is where setLineWidth
         // stops propagating.
         this.registerFunction("stroke", new MethodFunction(false) {
            protected Expression setStroke(Environment env,
                  GraphicsExpressionList graphicsList, Expression x)
                  throws ExpressionException {

               Quantity2 strokeWidth = BuiltinFunctions.asUnit(x);
               graphicsList.strokeWidth = strokeWidth;
               graphicsList.addChild(new StrokeChangeExpression(strokeWidth));

               return VoidExpression.INSTANCE;
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1)
                   throws ExpressionException {
               return setStroke(env, (GraphicsExpressionList) x0, x1);
            }
         });





         // All four numbers are converted before the type test, so a bad number is reported even
         // when the object is not an image.
         this.registerFunction("draw", new FiveArgMethod(false) {

            protected Expression drawObject(Environment env,
                  GraphicsExpressionList graphicsList, Expression object,
                  Expression x, Expression y, Expression w, Expression h)
                  throws ExpressionException {

               Quantity2 sx = BuiltinFunctions.asUnit(x);
               Quantity2 sy = BuiltinFunctions.asUnit(y);
               Quantity2 sw = BuiltinFunctions.asUnit(w);
               Quantity2 sh = BuiltinFunctions.asUnit(h);

               if (object instanceof ImageExpression) {
                  try {
                     // A new ImageExpression is built from the given image with the new position
                     // and size and then appended. The image passed in is not itself added.
                     graphicsList.addChild(
                        new ImageExpression((ImageExpression) object, sx, sy, sw, sh));

                  } catch (ConformanceException ce) {
                     throw new UnitsMismatchException("In graphics.draw:\n " + ce, this);
                  } catch (NumericException ne) {
                     throw new ArgumentException("In graphics.draw: \n " + ne.toString(), this);
                  } catch (IntervalOverlapException ie) {
                     throw new ArgumentException("In graphics.draw: \n " + ie.toString(), this);
                  }
               } else {
                  // Any non-image value is rejected, and the error names its type and points at
                  // that value.
                  throw new ArgumentException("Invalid object type passed to graphics.draw.  Type was " + object.getTypeName(), object);
               }
               return VoidExpression.INSTANCE;
            }

            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4,
                                          Expression x5)
                   throws ExpressionException {
               return drawObject(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4, x5);
            }
         });



         // Scales an image to fit inside a landing zone while keeping its aspect ratio, then
         // centres it on (centerX, centerY).
         this.registerFunction("fitCenter", new FiveArgMethod(false) {

            protected Expression fitCenter(Environment env,
                  GraphicsExpressionList graphicsList, Expression object,
                  Expression centerX, Expression centerY,
                  Expression landingZoneWidth,
                  Expression landingZoneHeight) throws ExpressionException {

               try {
                  Quantity2 cx = BuiltinFunctions.asUnit(centerX);
                  Quantity2 cy = BuiltinFunctions.asUnit(centerY);
                  Quantity2 lzw =
                     BuiltinFunctions.asUnit(landingZoneWidth);
                  Quantity2 lzh =
                     BuiltinFunctions.asUnit(landingZoneHeight);

                  if (object instanceof ImageExpression) {
                     ImageExpression ie = (ImageExpression) object;

                     // The image's own bounding box supplies the model width and height that set
                     // its aspect ratio.
                     BoundingBox bb = ie.getBoundingBox();
                     Quantity2 modelWidth = bb.getXRange();
                     Quantity2 modelHeight = bb.getYRange();

                     Quantity2 imgWidth, imgHeight;

                     // If its aspect ratio is wider than the landing zone's
                     if (UnitMath2.compare(
                           UnitMath2.divide(modelWidth, modelHeight),
                           UnitMath2.divide(lzw, lzh)) > 0) {

                        // Use full width, compute height
                        imgWidth = lzw;
                        // The image is wider than the zone, so the width fills the zone. Example:
                        // a 200 by 100 image (ratio 2) in a 50 by 50 zone (ratio 1) gives l1 =
                        // 50/200 = 0.25 and height 100 × 0.25 = 25.
                        Quantity2 l1 = UnitMath2.divide(lzw, modelWidth);
                        imgHeight = UnitMath2.multiply(modelHeight, l1);

                     } else {
                        // Otherwise, including equal ratios, the height fills the zone. For
                        // example, a 100 by 200 image in a 50 by 50 zone gives l1 = 0.25, width 25
                        // and height 50.
                        imgHeight = lzh;
                        Quantity2 l1 = UnitMath2.divide(lzh, modelHeight);
                        imgWidth = UnitMath2.multiply(modelWidth, l1);
                     }

                     // Half the fitted size is the offset from the centre. For the 50 by 25 result
                     // at centre (100, 100), the corner is (75, 87.5).
                     Quantity2 hx = UnitMath2.halve(imgWidth);
                     Quantity2 hy = UnitMath2.halve(imgHeight);

                     Quantity2 hx0 = UnitMath2.subtract(cx, hx);
                     Quantity2 hy0 = UnitMath2.subtract(cy, hy);

                     // The scaled copy is appended and the method returns. Only a non-image object
                     // reaches the throw after the try block.
                     graphicsList.addChild(
                        new ImageExpression(ie, hx0, hy0, imgWidth, imgHeight));
                     return VoidExpression.INSTANCE;
                  }

               } catch (ConformanceException ce) {
                  throw new UnitsMismatchException("In graphics.fitCenter:\n " + ce, this);
               } catch (NumericException ne) {
                  throw new ArgumentException("In graphics.draw: \n " + ne.toString(), this);
               } catch (IntervalOverlapException ie) {
                  throw new ArgumentException("In graphics.draw: \n " + ie.toString(), this);
               }

               // Reached only when object is not an ImageExpression, because the image branch
               // either returns or throws from one of the handlers.
               throw new ArgumentException("Invalid object type passed to graphics.fitCenter.  Type was " + object.getTypeName(), object);
            }

            // FiveArgMethod hands over the receiver plus five arguments: image, centre x, centre
            // y, zone width and zone height.
            protected Expression doMethod(Environment env, Expression x0,
                                          Expression x1, Expression x2,
                                          Expression x3, Expression x4,
                                          Expression x5)
                   throws ExpressionException {
               return fitCenter(env, (GraphicsExpressionList)
                  x0, x1, x2, x3, x4, x5);
            }
         });
      }
   }



}
