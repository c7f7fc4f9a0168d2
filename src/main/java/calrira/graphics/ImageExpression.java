/*
 * Wraps a PixelImage as a script value that can be drawn inside a bounding box and that exposes
 * its methods through a shared function table. The bounding box is either given by the copying
 * constructor or computed lazily from the image's pixel size on first request, and draw scales the
 * image into it. getScope builds the two static ImageFunctions tables together on first use and
 * hands out the buffered one, whose constructor registers pixel read, average and write functions
 * in addition to the size, display, file-write and print functions. Each registered function casts
 * its receiver to ImageExpression and works on the wrapped image directly, so pixel writes change
 * the image seen by every expression that wraps it.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ChildExpressionException;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.NonTerminalExpression;
import calrira.expr.NumericExpression;
import calrira.expr.ParseException;
import calrira.expr.VariableBindings;
import calrira.expr.VoidExpression;
import calrira.function.BuiltinFunctions;
import calrira.function.FiveArgMethod;
import calrira.function.FourArgMethod;
import calrira.function.FunctionTable2;
import calrira.function.FunctionTable;
import calrira.function.MethodFunction;
import calrira.function.NoArgMethod;
import calrira.function.SixArgFunction;
import calrira.function.TwoArgMethod;
import calrira.io.IoEvaluationException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.Numeric;
import calrira.interval.NumericException;
import calrira.interval.NumericValue;
import calrira.interval.RealMath;
import calrira.runtime.EmptyObjectContextFrame;
import calrira.runtime.ObjectValue;
import calrira.rule.MatchContext;
import calrira.units.Quantity2;
import calrira.units.Scalar;
import calrira.units.UnitMath2;

import java.io.File;
import java.io.IOException;

/**
 * An expression which represents a Calrira image containing a PixelImage.
 */
public class ImageExpression extends SingleGraphicsExpression implements
  ObjectValue {

  /**
   * The PixelImage wrapped by this expression.
   */
  private PixelImage image;


  /**
   * The BoundingBox of this image.  (Defaults to null).
   */
  private BoundingBox boundingBox;

  /**
   * A proxy used as this object's variable bindings.
   */
  private EmptyObjectContextFrame proxy;


  /**
   * The class containing the methods which apply to image expressions.
   * There are two versions of this class:  One for unbuffered images and
   * another one for images where we can access the individual pixels.
   */
  private static ImageFunctions unbufferedClass = null;

  /**
   * The class containing the methods which apply to image expressions.
   * This is the version containing functions to access individual pixels.
   */
  private static ImageFunctions bufferedClass = null;

  /**
   * Table returned by getScope for this instance; it stays null until the first getScope call and
   * then points at the shared buffered table.
   */
  private ImageFunctions imageClass = null;


  
  /**
   * Construct an image expression wrapping the specified image.
   */
  public ImageExpression(PixelImage image) {
      this.image = image;
      // Leaving the box null defers it to getBoundingBox, which derives it from the image's width
      // and height the first time it is asked for.
      boundingBox = null;
      // The proxy is built once per instance and returned unchanged by every getFrame call, so all
      // bindings for this object go through the same frame.
      proxy = new EmptyObjectContextFrame(this);
  }


  /**
   * Copy the specified image expression, with the specified new corner and
   * dimensions.
   */
  public ImageExpression(ImageExpression source, Quantity2 left, Quantity2 top,
                         Quantity2 width, Quantity2 height)
                         throws ConformanceException, NumericException,
                                IntervalOverlapException {

      // Only the reference is copied, so this expression and the source share one PixelImage and
      // pixel writes through either are seen by both.
      this.image = source.image;
      // The box stores corners, not sizes: left 10, top 20, width 100 and height 50 give a box
      // from 10,20 to 110,70. Unit or interval errors from the additions or the box propagate to
      // the caller.
      boundingBox = new BoundingBox(left, top, 
                                    UnitMath2.add(left, width), 
                                    UnitMath2.add(top, height));

      proxy = new EmptyObjectContextFrame(this);
  }


  /**
   * Compares this expression with an expression for equality.
   * Returns true if the expressions are equivalent, false otherwise.
   * 
   * Note that two image expressions are never equivalent, regardless
   * of whether or not they contain the same images.
   */
  public boolean isEquivalent(Expression cmp, MatchContext matchContext,
                              Environment env, boolean ignoreUnits) {
      // Identity is the only test: even another wrapper of the same PixelImage compares unequal,
      // and the match context, environment and unit flag are not consulted.
      return (cmp == this);
  }


  /**
   * Return a string containing the type of expression this is.
   *
   * @return "CalriraImageExpression"
   */
  public String getTypeName() {
    return "CalriraImageExpression";
  }

  /**
   * Draw the contents of this image to the specified GraphicsRenderer
   * within its bounding box.
   */
  public void draw(GraphicsRenderer target) {
      // Going through getBoundingBox rather than the field makes an unset box get computed first;
      // for a 640 by 480 image with no box set, the image is drawn from 0,0 with ranges 640 and
      // 480.
      BoundingBox box = getBoundingBox();
      target.drawImage(image, box.getLeft(), box.getTop(), box.getXRange(), 
                       box.getYRange());
  }


  /**
   * Gets the bounding box for this image, computing it from the image's
   * size if none was set.  Returns null if it cannot be computed.
   */
  public synchronized BoundingBox getBoundingBox() {
      // Once computed, the box is cached in the field, so later calls return it without rebuilding
      // it.
      if (boundingBox == null) {
          try {
              // Each failure branch logs to standard error and returns null without storing
              // anything, so the field stays null and the next call tries again.
              boundingBox = new BoundingBox(Scalar.ZERO, Scalar.ZERO, 
                                            Scalar.of(image.getWidth()),
                                            Scalar.of(image.getHeight()));
          } catch (ConformanceException e) {
              System.err.println("CalriraImageExpression.getBoundingBox:\n  "+e);
              return null;
          } catch (NumericException e) {
              System.err.println("CalriraImageExpression.getBoundingBox:\n  "+e);
              return null;
          } catch (IntervalOverlapException e) {
              System.err.println("CalriraImageExpression.getBoundingBox:\n  "+e);
              return null;
          }
      }

      return boundingBox;
  }



  /**
   * Gets the scope of this expression, i.e. the member functions which 
   * can be applied to this object (functions whose first argument is a 
   * CalriraImageExpression).
   *
   *@throws  ExpressionException  If an error occurs while creating either
   *                              the the "buffered" or "unbuffered" method 
   *                              tables.
   */
  public synchronized FunctionTable2 getScope(Environment environment) throws ExpressionException {
      // Both static tables are created together the first time any instance asks, guarded by the
      // unbuffered one being null; a construction error propagates as an ExpressionException and
      // leaves imageClass null for a later retry.
      if (imageClass == null) {
          if (unbufferedClass == null) {
              unbufferedClass = new ImageFunctions(false);
              bufferedClass = new ImageFunctions(true);
          }
          // Every instance is given the buffered table, which is the variant that also registers
          // the pixel functions.
          imageClass = bufferedClass;
      }

      return imageClass;
  }


  /**
   * Get a VariableBindings from this expression to bind
   * variables to this environment.
   */
  public VariableBindings getFrame(Environment env) throws ExpressionException {
      return proxy;
  }

     
  /**
   * Returns true if the object includes the specified member.
   */
  public boolean hasMember(String member) {
    // Only these two names count as members; any other string gives false.
    return member.equals("image") || member.equals("CalriraImageExpression");
  }


  /** 
   * Return a version of the graphics present in this expression which
   * can be modified.  However, since this expression cannot
   * be modified, return this. 
   */
  public Drawable getGraphics() { 
    // Returning this means show and print hand this same expression, with its current bounding
    // box, to the graphics views they create.
    return this; 
  }






  /**********************************************************************
   * Classes and methods reserved for method table construction.
   */

  /**
   * The scoped functions whose first argument is a calrira CalriraImageExpression.
   */
  private static class ImageFunctions extends FunctionTable {
      /**
       * queryPixels decides whether the pixel read, average and write functions are registered;
       * show, the size queries, makeARGB, write, print and printTiled are registered in both
       * tables.
       */
      ImageFunctions(boolean queryPixels) throws IoEvaluationException, 
                                                 ChildExpressionException, 
                                                 ArgumentException, 
                                                 ParseException {
          // The table name records which variant it is, for example
          // CalriraImageExpression(Buffered).
          super("CalriraImageExpression" + (queryPixels ? "(Buffered)"
                                                      : "(Unbuffered)"));

      registerFunction("show", new NoArgMethod(false) {
          protected Expression show(Environment env, ImageExpression imgExpr)
                                    throws ExpressionException, SecurityException {
            // These are options for the display window: a one-unit margin, wrapped, with the size
            // taken from the image.
            BoxOptions o = new BoxOptions();
            o.margin = Scalar.ONE;
            o.width = new Integer(imgExpr.image.getWidth());
            o.height = new Integer(imgExpr.image.getHeight());
            o.wrapped = true;

            // The window title is the image's source followed by " - Calrira".
            return env.getGraphicsViewFactory().createDefaultGraphicsView(imgExpr.getGraphics(), env, imgExpr.image.getSource() + " - Calrira", o);
          }

          // Casts the receiver to ImageExpression and delegates; every registered function below
          // follows the same pattern.
          protected Expression doMethod(Environment env, Object o) throws ExpressionException {
            return show(env, (ImageExpression) o);
          }
         });

      registerFunction("getWidth", new NoArgMethod(false) {
          protected Expression width(Environment env, ImageExpression imgExpr)
                                     throws ExpressionException, SecurityException {
            return NumericExpression.fromInt(imgExpr.image.getWidth());
          }

          protected Expression doMethod(Environment env, Object o) throws ExpressionException {
            return width(env, (ImageExpression) o);
          }
         });

      registerFunction("getHeight", new NoArgMethod(false) {
          protected Expression height(Environment env, ImageExpression imgExpr)
                                      throws ExpressionException, SecurityException {
            return NumericExpression.fromInt(imgExpr.image.getHeight());
          }

          protected Expression doMethod(Environment env, Object o) throws ExpressionException {
            return height(env, (ImageExpression) o);
          }
         });

      registerFunction("getSize", new NoArgMethod(false) {
          protected Expression size(Environment env, ImageExpression imgExpr)
                                    throws ExpressionException, SecurityException {
            // The array holds width then height, so a 640 by 480 image gives a two-element array
            // of 640 and 480.
            NonTerminalExpression expr = new ArrayExpression(2);

            expr.addChild(NumericExpression.fromInt(imgExpr.image.getWidth()));
            expr.addChild(NumericExpression.fromInt(imgExpr.image.getHeight()));
            return expr;
          }

          protected Expression doMethod(Environment env, Object o) throws ExpressionException {
            return size(env, (ImageExpression) o);
          }
         });


      // The pixel-access functions are only added for buffered images.
      if (queryPixels)
        registerFunction("getPixelInt", new TwoArgMethod(false) {
            protected Expression pixelInt(Environment env, ImageExpression imgExpr, 
                                          Expression x, Expression y)
                                           throws ExpressionException, SecurityException {
              try {
                // Both coordinates must convert to ints; a NotAnIntegerException from either one
                // is reported as an ArgumentException attached to the x expression.
                int xval = BuiltinFunctions.asInt(x);
                int yval = BuiltinFunctions.asInt(y);

                int value = imgExpr.image.getPixelPacked(xval, yval);

                return GraphicsUtils.colorToIntVector(value);
              } catch (NotAnIntegerException e) {
                throw new ArgumentException("CalriraImageExpression:  Arguments to getPixelInt[x,y] must be integers.",
                                            x);
              }
            }

            protected Expression doMethod(Environment env, Expression o, Expression x, Expression y) throws ExpressionException {
              return pixelInt(env, (ImageExpression) o, x, y);
            }
           });

      if (queryPixels)
        registerFunction("getPixel", new TwoArgMethod(false) {
            protected Expression pixel(Environment env, ImageExpression imgExpr, 
                                          Expression x, Expression y)
                                           throws ExpressionException, SecurityException {
              try {
                int xval = BuiltinFunctions.asInt(x);
                int yval = BuiltinFunctions.asInt(y);

                // Same lookup as getPixelInt, but colorToUnitVector builds the result from the
                // packed value instead of colorToIntVector.
                int pixelValue = imgExpr.image.getPixelPacked(xval, yval);

                return GraphicsUtils.colorToUnitVector(pixelValue);
              } catch (NotAnIntegerException e) {
                throw new ArgumentException("CalriraImageExpression:  Arguments to getPixel[x,y] must be integers.",
                                            x);
              }
            }

            protected Expression doMethod(Environment env, Expression o, Expression x, Expression y) throws ExpressionException {
              return pixel(env, (ImageExpression) o, x, y);
            }
           });

      // Compute an average of the specified sub-pixels, weighted by how much
      // of each pixel is covered, with fractional coordinates.  The
      // upper-left hand corner of the upper-left pixel is [0,0], and the
      // lower-right hand corner of that pixel is [1,1], etc.
      if (queryPixels)
        registerFunction("averagePixels", new FourArgMethod(false) {
            protected Expression evaluate(Environment env, 
                                          ImageExpression imgExpr,
                                          Expression left, Expression top,
                                          Expression right, Expression bottom) 
                                          throws ExpressionException, SecurityException {
              try {
                // All four edges are read as real numbers in pixel units, where pixel x spans from
                // x to x+1.
                Numeric pleft = BuiltinFunctions.asRealNumber(left);
                Numeric ptop = BuiltinFunctions.asRealNumber(top);
                Numeric pright = BuiltinFunctions.asRealNumber(right);
                Numeric pbottom = BuiltinFunctions.asRealNumber(bottom);

                // Ceilings of left and top and floors of right and bottom measure how much of each
                // edge pixel lies inside the rectangle.
                NumericValue pleftCeil = RealMath.ceil(pleft);
                NumericValue ptopCeil = RealMath.ceil(ptop);
                NumericValue prightFloor = RealMath.floor(pright);
                NumericValue pbottomFloor = RealMath.floor(pbottom);

                // Floors of left and top and ceilings of right and bottom give the range of pixel
                // indices the rectangle touches.
                NumericValue pleftFloor = RealMath.floor(pleft);
                NumericValue ptopFloor = RealMath.floor(ptop);
                NumericValue prightCeil = RealMath.ceil(pright);
                NumericValue pbottomCeil = RealMath.ceil(pbottom);

                // Integer loop variables to be sure we don't get rounding
                // errors from not quite integer floor/ceil functions.
                int left_i = pleftFloor.toInt();
                // One is subtracted because ceil(right) is the edge just past the last touched
                // pixel: right 2.0 gives right_i 1, right 2.3 gives right_i 2.
                int right_i = prightCeil.toInt() - 1;
                int top_i = ptopFloor.toInt();
                int bottom_i = pbottomCeil.toInt() - 1;

                // Coverage of the leftmost column: left 0.5 gives ceil 1 minus 0.5, so half of
                // that pixel.
                double leftWeight = 
                    RealMath.subtract2(pleftCeil, pleft).toDouble();

                // A zero means left sits exactly on a pixel edge, so the first column is fully
                // covered: left 2.0 gives 2 minus 2, which becomes 1.0.
                if (leftWeight == 0.0)
                  leftWeight = 1.0d;

                // Coverage of the rightmost column: right 2.3 gives 2.3 minus 2, so 0.3 of pixel
                // 2; an exact edge such as 2.0 gives zero, which is turned into full coverage
                // below.
                double rightWeight =
                    RealMath.subtract2(pright, prightFloor).toDouble();

                if (rightWeight == 0.0)
                  rightWeight = 1.0d;

                // Top and bottom rows follow the same rules as the left and right columns.
                double topWeight =
                    RealMath.subtract2(ptopCeil, ptop).toDouble();

                if (topWeight == 0.0)
                  topWeight = 1.0d;

                double bottomWeight =
                    RealMath.subtract2(pbottom, pbottomFloor).toDouble();

                if (bottomWeight == 0.0)
                  bottomWeight = 1.0d;

                // totalWeight sums the coverages so the channel sums can later be turned into a
                // weighted average.
                double totalWeight = 0.0d;
                double alphaSum = 0.0d, redSum = 0.0d, greenSum = 0.0d, 
                       blueSum = 0.0d;

                // Example: left 0.5, top 0, right 2, bottom 1 visit columns 0 and 1 of row 0 with
                // weights 0.5 and 1.0, total 1.5; if pixel 0 has red 255 and pixel 1 red 0, red
                // becomes 127.5 / 1.5 / 255, about 0.33.
                for (int x = left_i; x <= right_i; x++) {
                    double leftRightWeight = 1.0d;

                    // Starting from the left coverage and then removing the uncovered part of the
                    // right edge also handles a rectangle inside one column: left 0.25 and right
                    // 0.75 give 0.75 minus 0.25, a coverage of 0.5.
                    if (x == left_i) {
                        leftRightWeight = leftWeight;
                    }
                    
                    if (x == right_i) {
                        leftRightWeight -= (1.0 - rightWeight);
                    }

                    // Rows use the same scheme as columns, and each pixel's weight is its row
                    // coverage times its column coverage.
                    for (int y = top_i; y <= bottom_i; y++) {
                        double weight = 1.0d;

                        if (y == top_i)
                            weight = topWeight;

                        if (y == bottom_i)
                            weight -= (1.0 - bottomWeight);

                        weight *= leftRightWeight;

                        int pixelVal = imgExpr.image.getPixelPacked(x, y);

                        totalWeight += weight;
                        // Channels are unpacked from the int as alpha in bits 24 to 31, red in 16
                        // to 23, green in 8 to 15 and blue in 0 to 7.
                        redSum += weight * ((pixelVal >>> 16) & 0xff);
                        greenSum += weight * ((pixelVal >>> 8) & 0xff);
                        blueSum += weight * (pixelVal & 0xff);
                        alphaSum += weight * ((pixelVal >>> 24) & 0xff);
                    }
                }

                // Construct the result array expression to contain the
                // values from 0.0 to 1.0.
                NonTerminalExpression array = new ArrayExpression(4);
                // Each sum is divided by the total weight and by 255, then capped at 1.0; the
                // array order is red, green, blue, alpha, unlike the packed bit order.
                array.addChild(NumericExpression.fromDouble(Math.min(redSum / totalWeight / 255.0d, 1.0d)));
                array.addChild(NumericExpression.fromDouble(Math.min(greenSum / totalWeight / 255.0d, 1.0d)));
                array.addChild(NumericExpression.fromDouble(Math.min(blueSum / totalWeight / 255.0d, 1.0d)));
                array.addChild(NumericExpression.fromDouble(Math.min(alphaSum / totalWeight / 255.0d, 1.0d)));

                return array;
              } catch (NumericException e) {
                // A NumericException from any of the conversions or roundings is reported as an
                // argument error against this function object.
                throw new ArgumentException("CalriraImageExpression:  Arguments to averagePixels[left, top, right, bottom] must be dimensionless numbers.", this);
              }
            }


            protected Expression doMethod(Environment env, Expression o, Expression left, Expression top, Expression right, Expression bottom) throws ExpressionException {
              return evaluate(env, (ImageExpression) o, left, top, right, bottom);
            }
           });


      if (queryPixels)
        registerFunction("setPixelInt", new SixArgFunction(false) {
            protected Expression evaluate(Environment env, ImageExpression imgExpr, 
                                          Expression x, Expression y, Expression r,
                                          Expression g, Expression b, Expression a)
                                           throws ExpressionException, SecurityException {
              try {
                // All six arguments must be integers, and packArgb receives them as red, green,
                // blue, alpha in that argument order.
                int xval = BuiltinFunctions.asInt(x);
                int yval = BuiltinFunctions.asInt(y);
                int rval = BuiltinFunctions.asInt(r);
                int gval = BuiltinFunctions.asInt(g);
                int bval = BuiltinFunctions.asInt(b);
                int aval = BuiltinFunctions.asInt(a);

                int value = GraphicsUtils.packArgb(rval, gval, bval, aval);

                // The packed value is written straight into the wrapped PixelImage and the
                // function returns the void value.
                imgExpr.image.setPixelPacked(xval, yval, value);
                return VoidExpression.INSTANCE;
              } catch (NotAnIntegerException e) {
                throw new ArgumentException("CalriraImageExpression:  Arguments to setPixelInt[x,y,r,g,b,a] must be integers.",
                                            x);
              }
            }

            protected Expression doMethod(Environment env, Expression o, Expression x, Expression y, Expression r, Expression g, Expression b, Expression a) throws ExpressionException {
              return evaluate(env, (ImageExpression) o, x, y, r, g, b, a);
            }
           });

      // Set an individual pixel value.
      if (queryPixels)
        registerFunction("setPixelInt", new FiveArgMethod(false) {
            // Five-argument form registered under the same name as the six-argument one above; it
            // takes no alpha, and packRgb builds the value from red, green and blue only.
            protected Expression evaluate(Environment env, ImageExpression imgExpr, 
                                          Expression x, Expression y, Expression r,
                                          Expression g, Expression b)
                                           throws ExpressionException, SecurityException {
              try {
                int xval = BuiltinFunctions.asInt(x);
                int yval = BuiltinFunctions.asInt(y);
                int rval = BuiltinFunctions.asInt(r);
                int gval = BuiltinFunctions.asInt(g);
                int bval = BuiltinFunctions.asInt(b);

                int value = GraphicsUtils.packRgb(rval, gval, bval);

                imgExpr.image.setPixelPacked(xval, yval, value);
                return VoidExpression.INSTANCE;
              } catch (NotAnIntegerException e) {
                throw new ArgumentException("CalriraImageExpression:  Arguments to setPixelInt[x,y,r,g,b] must be integers.",
                                            x);
              }
            }

            protected Expression doMethod(Environment env, Expression o, Expression x, Expression y, Expression r, Expression g, Expression b) throws ExpressionException {
              return evaluate(env, (ImageExpression) o, x, y, r, g, b);
            }
           });

      if (queryPixels)
        registerFunction("setPixel", new SixArgFunction(false) {
            protected Expression setPixelValue(Environment env, ImageExpression imgExpr, 
                                          Expression x, Expression y, Expression r,
                                          Expression g, Expression b, Expression a)
                                           throws ExpressionException, SecurityException {
              try {
                // Coordinates are converted with asInt and channels with asDouble, so a
                // non-integer coordinate and a non-real channel produce different error messages.
                int xval = BuiltinFunctions.asInt(x);
                int yval = BuiltinFunctions.asInt(y);
                double rval = BuiltinFunctions.asDouble(r);
                double gval = BuiltinFunctions.asDouble(g);
                double bval = BuiltinFunctions.asDouble(b);
                double aval = BuiltinFunctions.asDouble(a);

                // The doubles go to the floating-point overload of packArgb, so channels here use
                // the 0.0 to 1.0 scale rather than the integer one of setPixelInt.
                int value = GraphicsUtils.packArgb(rval, gval, bval, aval);

                imgExpr.image.setPixelPacked(xval, yval, value);
                return VoidExpression.INSTANCE;
              } catch (NotAnIntegerException e) {
                throw new ArgumentException("CalriraImageExpression:  The first two arguments to setPixel[x,y,r,g,b,a] must be integers.",
                                            x);
              } catch (NotRealException e) {
                throw new ArgumentException("CalriraImageExpression:  Arguments to setPixel[x,y,r,g,b,a] must be real numbers",
                                            x);
              }
            }

            protected Expression doMethod(Environment env, Expression o, Expression x, Expression y, Expression r, Expression g, Expression b, Expression a) throws ExpressionException {
              return setPixelValue(env, (ImageExpression) o, x, y, r, g, b, a);
            }
           });

      // Set an RGB pixel value from a value from 0.0 to 1.0.
      if (queryPixels)
        registerFunction("setPixel", new FiveArgMethod(false) {
            protected Expression setPixelValue(Environment env, ImageExpression imgExpr, 
                                          Expression x, Expression y, Expression r,
                                          Expression g, Expression b)
                                           throws ExpressionException, SecurityException {
              try {
                int xval = BuiltinFunctions.asInt(x);
                int yval = BuiltinFunctions.asInt(y);
                double rval = BuiltinFunctions.asDouble(r);
                double gval = BuiltinFunctions.asDouble(g);
                double bval = BuiltinFunctions.asDouble(b);

                // Alpha is passed as 1.0, the top of the 0.0 to 1.0 scale, so this form always
                // writes a fully opaque pixel.
                int value = GraphicsUtils.packArgb(rval, gval, bval, 1.0);

                imgExpr.image.setPixelPacked(xval, yval, value);
                return VoidExpression.INSTANCE;
              } catch (NotAnIntegerException e) {
                throw new ArgumentException("CalriraImageExpression:  The first two arguments to setPixel[x,y,r,g,b] must be integers.",
                                            x);
              } catch (NotRealException e) {
                throw new ArgumentException("CalriraImageExpression:  Arguments to setPixel[x,y,r,g,b] must be real numbers",
                                            x);
              }
            }

            protected Expression doMethod(Environment env, Expression o, Expression x, Expression y, Expression r, Expression g, Expression b) throws ExpressionException {
              return setPixelValue(env, (ImageExpression) o, x, y, r, g, b);
            }
           });

      registerFunction("makeARGB", new NoArgMethod(false) {
          protected Expression makeARGB(Environment env, ImageExpression imgExpr)
                                       throws ExpressionException {
            // Calls makeARGB on the wrapped image itself, so every expression that shares the
            // image sees the result.
            imgExpr.image.makeARGB();
            return VoidExpression.INSTANCE;
          }

          protected Expression doMethod(Environment env, Object o) throws ExpressionException {
            return makeARGB(env, (ImageExpression) o);
          }
         });

       registerFunction("write", new MethodFunction(false) {
           protected Expression write(Environment env, ImageExpression expr, Expression arg)
                                     throws ExpressionException, SecurityException {

             // Only filenames are accepted.
             if (arg instanceof StringExpression) {
               // The filename becomes a File and its extension is looked up through the
               // environment before the write permission check runs.
               String filename = ((StringExpression) arg).getValue();
               File f = new File(filename);
               String extension = GraphicsUtils.getImageFileExtension(f, env);

               // The permission check runs before image.write is called, so a refused check
               // prevents the write call.
               env.getSecurityHelper().checkWrite(f);

               try {
                 // An IOException is rewrapped as an IoEvaluationException carrying its message
                 // and the filename argument.
                 expr.image.write(f, extension, env);
               } catch (IOException ex) {
                 throw new IoEvaluationException("image.write:  IO Exception:\n  " + ex.getMessage(), arg);
               }

               return VoidExpression.INSTANCE;
             } else {
               // Any non-string argument, such as a number, is rejected with an ArgumentException.
               throw new ArgumentException("Argument to image.write should be a filename.", arg);
             }
           }

           protected Expression doMethod(Environment env, Expression o, Expression arg) throws ExpressionException {
             return write(env, (ImageExpression) o, arg);
           }
          });


       registerFunction("print", new NoArgMethod(false) {
           protected Expression print(Environment env, ImageExpression expr)
                                     throws ExpressionException, SecurityException {

             env.getSecurityHelper().checkPrint();          // Make sure enough permissions to print
             // Printing goes through a graphics view named ScalingTranslatingPrinter over this
             // expression, with no options object.
             env.getGraphicsViewFactory().createGraphicsView("ScalingTranslatingPrinter", expr.getGraphics(), env, "Print Job", null);
             return VoidExpression.INSTANCE;
           }

           protected Expression doMethod(Environment env, Object o) throws ExpressionException {
             return print(env, (ImageExpression) o);
           }
          });


       registerFunction("printTiled", new TwoArgMethod(false) {
           protected Expression printTiled(Environment env, ImageExpression expr, Expression x, Expression y)
                                          throws ExpressionException, SecurityException {

             env.getSecurityHelper().checkPrint();          // Make sure enough permissions to print
             Point2 tileSize = null;

             try {
               tileSize = new Point2(BuiltinFunctions.asInt(x),
                                     BuiltinFunctions.asInt(y));
             } catch (NotAnIntegerException e) {
               // A non-integer tile width or height makes the method return null without creating
               // a print view.
               return null;
             }

             // Same path as print, but the TilingPrinter view receives the tile size as its
             // options object.
             env.getGraphicsViewFactory().createGraphicsView("TilingPrinter", expr.getGraphics(), env, "Print Job", tileSize);
             return VoidExpression.INSTANCE;
           }

           protected Expression doMethod(Environment env, Expression o, Expression x, Expression y) throws ExpressionException {
             return printTiled(env, (ImageExpression) o, x, y);
           }
          });
      }   // End of method writing constructor.
  }
}
