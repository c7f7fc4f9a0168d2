/*
 * An expression value that links a Drawable graphic to the GraphicsRenderer showing it, and gives
 * scripts the methods "repaint" and "replaceGraphics" through one static function table. Drawing
 * and bounds delegate to whichever graphic is current. refresh and viewChanged tell the view that
 * its drawable was modified. replaceGraphics swaps the graphic and then notifies the view. print
 * checks the security helper before asking the environment's view factory for a printer view of
 * the current graphic. The object frame is created on the first getFrame call and reused
 * afterwards.
 */
package calrira.graphics;

import calrira.expr.ArgumentException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFormatter;
import calrira.expr.GraphicsExpression;
import calrira.expr.ParseException;
import calrira.expr.TerminalExpression;
import calrira.expr.VariableBindings;
import calrira.expr.VoidExpression;
import calrira.function.FunctionTable2;
import calrira.function.FunctionTable;
import calrira.function.MethodFunction;
import calrira.function.NoArgMethod;
import calrira.rule.MatchContext;
import calrira.runtime.EmptyObjectContextFrame;
import calrira.runtime.ObjectValue;

public class PaintController extends TerminalExpression
 implements BoundedPaintable, PrintableSource, ObjectValue, ExpressionFormatter {

   public static final String NAME = "PaintController";

   /**
    * Replaced by replaceGraphics; draw, getBoundingBox and print all read the current value.
    */
   private Drawable graphic;
   /**
    * May be null; refresh then does nothing.
    */
   private GraphicsRenderer graphicsView;
   private Environment environment;
   private EmptyObjectContextFrame printable;


   public PaintController(Drawable graphic, GraphicsRenderer graphicsView,
                          Environment env)
   {
      this.graphic = graphic;
      this.graphicsView = graphicsView;
      environment = env;
      printable = null;
   }



   @Override
   public BoundingBox getBoundingBox()
   {
      return graphic.getBoundingBox();
   }


   @Override
   public void draw(GraphicsRenderer g)
   {
      graphic.draw(g);
   }


   @Override
   public void print()
   {
      try {
         // A print denial arrives as a ParseException; the catch reports it and no printer view is
         // created.
         environment.getSecurityHelper().checkPrint();
         environment.getGraphicsViewFactory().createGraphicsView("ScalingTranslatingPrinter", graphic, environment, "Print Job", null);
      }
      catch (ParseException e) {
         environment.outputln("Printing denied due to security policy.");
      }
   }


   @Override
   public void refresh()
   {
      if (graphicsView != null)
         graphicsView.drawableModified();
   }


   /**
    * The view has changed, so the graphic is drawn again.
    */
   @Override
   public void viewChanged()
   {
      refresh();
   }


      @Override
      public FunctionTable2 getScope(Environment env)
      {
         // The single static table is shared by every instance. Each method receives its target as
         // the parent argument and casts it.
         return methods;
      }


      @Override
      public VariableBindings getFrame(Environment env)
      {
         // Built lazily, so a frame exists only after scripts first ask for one, and the same
         // frame is then returned every time.
         if (printable == null)
            printable = new EmptyObjectContextFrame(this);

         return printable;
      }


      @Override
      public boolean hasMember(String name)
      {
         // True only for the type name itself, not for the method names in the table.
         return NAME.equals(name);
      }


      @Override
      public boolean isConstant()
      {
         // Not constant, because the graphic can be swapped after creation.
         return false;
      }


      @Override
      public Expression evaluate(Environment env)
      {
         return this;
      }

      public boolean isEquivalent(Expression e,
                                  MatchContext context, Environment env, boolean dirty) {
         if (e == this)
            return true;

         return false;
      }

      @Override
      public String getTypeName()
      {
         return NAME;
      }

      @Override
      public String format(Environment env, boolean abbreviate)
      {
         // Formats as an empty string, so printing the value shows nothing.
         return "";
      }


      private static final PaintControllerMethods methods = new PaintControllerMethods();

      private static class PaintControllerMethods extends FunctionTable
      {
         PaintControllerMethods()
         {
            super(NAME);

            // Takes no arguments, refreshes the target and returns the void expression.
            registerFunction("repaint", new NoArgMethod(false)
            {
               protected Expression repaint(Environment env, PaintController p)
               {
                  p.refresh();
                  return VoidExpression.INSTANCE;
               }

               protected Expression doMethod(Environment env, Object parent) throws ExpressionException
               {
                  return repaint(env, (PaintController) parent);
               }
            });

            registerFunction("replaceGraphics", new MethodFunction(false)
            {
               protected Expression replaceGraphics(Environment env, PaintController p, Expression g) throws ArgumentException
               {
                  // Accepts only a GraphicsExpression, whose getGraphics result becomes the new
                  // graphic. Any other argument raises ArgumentException and leaves the graphic
                  // unchanged.
                  if (g instanceof GraphicsExpression)
                  {
                     p.graphic = ((GraphicsExpression) g).getGraphics();
                     // Unlike refresh, this call does not test graphicsView for null first.
                     p.graphicsView.drawableModified();
                     return VoidExpression.INSTANCE;
                  } else
                     throw new ArgumentException("PaintController.replaceGraphics[g] requires a graphics object.", g);
               }

               protected Expression doMethod(Environment env, Expression parent,
                     Expression arg) throws ExpressionException
               {
                  return replaceGraphics(env, (PaintController) parent, arg);
               }
            });
         }
      }

}
