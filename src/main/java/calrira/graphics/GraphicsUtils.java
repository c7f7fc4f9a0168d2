package calrira.graphics;

import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.ChildExpressionException;
import calrira.expr.Environment;
import calrira.expr.NumericExpression;
import calrira.interval.DivideByZeroError;
import calrira.interval.NumericException;
import calrira.interval.RationalNumber;
import calrira.interval.SmallInteger;
import calrira.units.Quantity2;
import calrira.units.Scalar;
import calrira.units.UnitMath2;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Platform probing and helpers for graphics. AWT and Android types are reached only by name
 * through reflection, so this class loads on platforms that lack either library.
 */
public class GraphicsUtils {
   private static Class graphics2DClass = null;
   private static boolean graphics2DMissing = false;

   /**
    * On platforms without AWT this returns false. Until a lookup fails, the class is looked up
    * again on every call; after one failure the answer is false without retrying.
    */
   public static boolean isGraphics2D(Object o) {
      if (graphics2DMissing)
         return false;

      try {
         graphics2DClass = Class.forName("java.awt.Graphics2D");
      } catch (ClassNotFoundException e) {
         // If we can't find this class, we obviously don't have the AWT API.
         graphics2DMissing = true;
         return false;
      }

      return (graphics2DClass != null && graphics2DClass.isInstance(o));
   }

   private static Class bufferedImageClass = null;
   private static boolean bufferedImageMissing = false;

   /**
    * Same pattern as isGraphics2D, applied to BufferedImage.
    */
   public static boolean isBufferedImage(Object o) {
      if (bufferedImageMissing)
         return false;

      try {
         bufferedImageClass = Class.forName("java.awt.image.BufferedImage");
      } catch (ClassNotFoundException e) {
         // If we can't find this class, we obviously don't have the AWT API.
         bufferedImageMissing = true;
         return false;
      }

      return (bufferedImageClass != null && bufferedImageClass.isInstance(o));
   }

   /**
    * Return the Class object the Java BufferedImage class.  If the library doesn't exist,
    * return null.
    * @return the BufferedImage class, or null if it can't be found.
    */
   public static Class getBufferedImageClass() {
      // Once the class is marked missing and none was cached, return null without another lookup.
      if (bufferedImageMissing && bufferedImageClass == null)
         return null;

      // Otherwise the class is looked up again, and a failure marks it missing for later calls.
      if (!bufferedImageMissing || bufferedImageClass == null) {
         try {
            bufferedImageClass = Class.forName("java.awt.image.BufferedImage");
         } catch (ClassNotFoundException e) {
            // If we can't find this class, we obviously don't have the AWT API.
            bufferedImageMissing = true;
            return null;
         }
      }

      return bufferedImageClass;
   }


   /**
    * Construct and return a new bitmap or buffered image the given size.  If this is running
    * on Android, this will create and return a new Android bitmap of the given size.  If this
    * is running on desktop Java, this will create and return a new BufferedImage of the given
    * size.
    * @param width The width of the new image, in pixels
    * @param height The height of the new image, in pixels
    * @return a new image which can be rendered to using Graphics or Canvas
    * @throws ChildExpressionException In case of errors
    */
   public static Object createImage(int width, int height) throws ChildExpressionException {
      // Android is checked first, so a platform with android.graphics.Bitmap gets a bitmap even if
      // AWT classes are also present.
      if (isAndroidBitmapAvailable())
         return createAndroidBitmap(width, height);
      else
         return createBufferedImage(width, height);
   }


   /**
    * Return a new Android bitmap of the given width and height.
    * @param width  The width to set in the new bitmap
    * @param height The height to set in the new bitmap
    * @return the new bitmap
    * @throws ChildExpressionException on errors
    */
   private static Object createAndroidBitmap(int width, int height) throws ChildExpressionException {
      try {
         // This relies on androidBitmapClass having been cached by isAndroidBitmapAvailable(). If
         // it is still null, getMethod throws, and the catch reports that as a
         // ChildExpressionException.
         Class bitmapClass = androidBitmapClass;
         Class bitmapConfigClass = Class.forName("android.graphics.Bitmap$Config");

         // ARGB_8888 is a static constant, so get(null) needs no instance.
         Field argb8888Field = bitmapConfigClass.getField("ARGB_8888");
         Object argb8888 = argb8888Field.get(null);

         Method createMethod =
            bitmapClass.getMethod("createBitmap",
                                  new Class[] {int.class, int.class, bitmapConfigClass});

         Object[] args = new Object[] {new Integer(width), new Integer(height), argb8888};

         return createMethod.invoke(null, args);
      } catch (Exception e) {
         throw new ChildExpressionException("Error when trying to construct Android bitmap:\n" +
                                            "  " + e, null);
      }
   }


   /**
    * Return a new BufferedImage of the given width and height.
    * @param width  The width to set in the new BufferedImage
    * @param height The height to set in the new BufferedImage
    * @return the new BufferedImage
    * @throws ChildExpressionException on errors
    */
   private static Object createBufferedImage(int width, int height) throws ChildExpressionException {
      Class clazz = getBufferedImageClass();
      if (clazz == null)
         throw new ChildExpressionException("Your Java platform does not support the BufferedImage class.", null);

      try {
         Class[] ctorSig = {int.class, int.class, int.class};
         // The image type constant is also read by reflection, so this class never names an AWT
         // type directly.
         Field f = clazz.getField("TYPE_INT_ARGB");
         Integer imageType = (Integer) f.get(null);
         Constructor constructor = clazz.getConstructor(ctorSig);
         Object[] params = {new Integer(width), new Integer(height), imageType};

         // Any reflective failure, including a bad size passed to the constructor, is reported as
         // a ChildExpressionException.
         return constructor.newInstance(params);
      } catch (Exception e) {
         throw new ChildExpressionException("Error when constructing buffered image:\n" +
                                            "  " + e, null);
      }
   }

   /**
    * Each Class field pairs with a Checked flag. The flag records that the lookup has run, and a
    * null class then means the library is absent.
    */
   private static Class imageIOClass           = null;
   private static boolean imageIOChecked       = false;
   private static Class imageClass             = null;
   private static boolean imageClassChecked    = false;
   private static Class androidBitmapClass     = null;
   private static boolean androidBitmapChecked = false;
   private static Class frameClass             = null;
   private static boolean frameChecked         = false;
   private static Class swingFrameClass        = null;
   private static boolean swingFrameChecked    = false;
   private static Class printableClass         = null;
   private static boolean printableChecked     = false;

   /**
    * Returns true if this Java platform supports ImageIO
    * @return true if this Java platform supports ImageIO
    */
   public static synchronized boolean isImageIOAvailable() {
      // The method is synchronized and checks the flag, so the lookup runs at most once. After
      // that the result, found or not, is cached.
      if (imageIOChecked) {
         return (imageIOClass != null);
      }

      try {
         imageIOClass = Class.forName("javax.imageio.ImageIO");

         imageIOChecked = true;
         return true;
      } catch (ClassNotFoundException cnfe) {
         imageIOChecked = true;
         return false;
      }
   }

   /**
    * Return true if the java.awt.Image class is available.
    * @return true if the java.awt.Image class is available.
    */
   public static synchronized boolean isImageAvailable() {
      // Same once-only caching as isImageIOAvailable.
      if (imageClassChecked) {
         return (imageClass != null);
      }

      try {
         imageClass = Class.forName("java.awt.Image");

         imageClassChecked = true;
         return true;
      } catch (ClassNotFoundException cnfe) {
         imageClassChecked = true;
         return false;
      }
   }

   /**
    * Returns true if this Java platform supports Android bitmaps
    * @return true if this Java platform supports Android bitmaps
    */
   public static synchronized boolean isAndroidBitmapAvailable() {
      // Besides answering, this caches androidBitmapClass, which createAndroidBitmap and
      // createCalriraImage then use.
      if (androidBitmapChecked) {
         return (androidBitmapClass != null);
      }

      try {
         androidBitmapClass = Class.forName("android.graphics.Bitmap");

         androidBitmapChecked = true;
         return true;
      } catch (ClassNotFoundException cnfe) {
         androidBitmapChecked = true;
         return false;
      }
   }

   /**
    * Returns true if the java.awt.Frame class is available
    * @return true if the java.awt.Frame class is available
    */
   public static synchronized boolean isFrameAvailable() {
      if (frameChecked) {
         return (frameClass != null);
      }

      try {
         frameClass = Class.forName("java.awt.Frame");

         frameChecked = true;
         return true;
      } catch (ClassNotFoundException cnfe) {
         frameChecked = true;
         return false;
      }
   }

   /**
    * Return true if the java.awt.print.Printable class is available on this system.
    * @return true if the java.awt.print.Printable class is available on this system.
    */
   public static synchronized boolean isPrintableAvailable() {
      if (printableChecked) {
         return (printableClass != null);
      }

      try {
         printableClass = Class.forName("java.awt.print.Printable");

         printableChecked = true;
         return true;
      } catch (ClassNotFoundException cnfe) {
         printableChecked = true;
         return false;
      }
   }

   /**
    * Returns true if the javax.swing.JFrame class is available
    * @return true if the javax.swing.JFrame class is available
    */
   public static synchronized boolean isSwingFrameAvailable() {
      if (swingFrameChecked) {
         return (swingFrameClass != null);
      }

      try {
         swingFrameClass = Class.forName("javax.swing.JFrame");

         swingFrameChecked = true;
         return true;
      } catch (ClassNotFoundException cnfe) {
         swingFrameChecked = true;
         return false;
      }
   }


   private static Quantity2 inchUnit   = null;
   private static boolean inchLoaded   = false;
   private static Quantity2 radianUnit = null;
   private static boolean radianLoaded = false;

   public static Quantity2 getInch(Environment env) {
      // The flag is read without locking; loadInchUnit re-checks it under the class lock, so the
      // unit is loaded only once.
      if (!inchLoaded) {
         loadInchUnit(env);
      }
      return inchUnit;
   }

   private static synchronized void loadInchUnit(Environment env) {
      if (inchLoaded) {
         return;
      }

      // The unit table's inch is preferred. The flag is set even if every lookup fails, so later
      // calls return null without retrying.
      inchUnit = env.getUnitManager().getUnit("inch");
      if (inchUnit == null) {
         Quantity2 meter = env.getUnitManager().getUnit("m");
         if (meter == null) {
            env.outputln("GraphicsUtils.getInch:  Can't get unit 'inch' or 'm'.  Graphics may not work correctly.");
         } else {
            try {
               // Fallback: 254/10000 m = 0.0254 m, one inch. If the multiplication throws,
               // inchUnit stays null.
               inchUnit = UnitMath2.multiplyByUnit(RationalNumber.fromInts(254, 10000), meter);
            } catch (DivideByZeroError e) {
            } catch (NumericException e) {
            }
         }
      }

      inchLoaded = true;
   }

   public static Quantity2 getRadian(Environment env) {
      if (!radianLoaded) {
         loadRadianUnit(env);
      }
      return radianUnit;
   }

   private static synchronized void loadRadianUnit(Environment env) {
      if (radianLoaded) {
         return;
      }

      // Same once-only loading as the inch, but with no fallback, so this may stay null.
      radianUnit = env.getUnitManager().getUnit("radian");
      if (radianUnit == null) {
         env.outputln("GraphicsUtils.getRadian:  Can't get unit 'radian' or 'm'.  Graphics may not work correctly.");
      }

      radianLoaded = true;
   }

   public static Quantity2 getPerInch(Environment env) {
      try {
         return UnitMath2.divide(Scalar.of(1), getInch(env));
      } catch (NumericException e) {
         return null;
      }
   }


   public static Quantity2 getSeventySecondInch(Environment env) {
      try {
         // One inch divided by 72, which is one point. If the division throws, a message is
         // printed and null is returned.
         return UnitMath2.divide(getInch(env), Scalar.of(72));
      } catch (NumericException e) {
         env.outputln("GraphicsUtils.getSeventySecondInch: problem dividing:\n  " + e);
         return null;
      }
   }

   public static Quantity2 getPointsPerInch(Environment env) {
      try {
         Quantity2 inch = getInch(env);
         // 72 divided by one inch, giving a resolution of 72 per inch.
         return UnitMath2.divide(Scalar.of(72), inch);
      } catch (NumericException e) {
         env.outputln("GraphicsUtils.get72PerInch: problem dividing:\n  " + e);
         return null;
      }
   }


   /**
    * Pack an ARGB color value.  Each parameter has a range of 0-255.
    * @return an ARGB color packed into an int
    */
   public static int packArgb(int r, int g, int b, int a) {
     // Arguments are not masked, so each must already be 0-255. A larger value spills into the
     // next channel, and a negative one sets every higher bit. Example: r=255, g=128, b=0, a=255
     // gives 0xFFFF8000.
     int argb = (a << 24) | (r << 16) | (g << 8) | b;
     return argb;
   }

   /**
    * Pack an RGB color value.  Each parameter has a range of 0-255.
    * @return an ARGB color packed into an int, with alpha set to 255.
    */
   public static int packRgb(int r, int g, int b) {
      // 0xFF000000 fixes alpha at 255. The same unmasked-argument rule as packArgb applies.
      return 0xFF000000 | (r << 16) | (g << 8) | b;
   }


   /**
    * Pack an ARGB color value.  Each parameter has a range of 0.0-1.0.
    * @return an ARGB color packed into an int
    */
   public static int packArgb(double r, double g, double b, double a) {
      // Each channel is scaled by 255 and truncated toward zero, so 0.5 gives 127 and 1.0 gives
      // 255. Inputs above 1.0 fall outside 0-255.
      return packArgb((int)(r * 255.0), (int)(g * 255.0),
                      (int)(b * 255.0), (int)(a * 255.0));
   }


   /**
    * Return the alpha channel of the given color as a value from 0-1.
    * @param cv The color value to fetch the alpha for.
    */
   public static double getAlphaFraction(ColorValue cv) {
      // Alpha 255 gives 1.0 and alpha 0 gives 0.0.
      return (double) cv.getAlpha() / 255.0;
   }


   public static ArrayExpression2 colorToIntVector(int argb) {
      ArrayExpression result = new ArrayExpression(4);
      // The result is ordered [r, g, b, a], with alpha last even though it is packed highest. The
      // unsigned shift plus mask keeps alpha non-negative when its top bit is set.
      result.addChild(NumericExpression.fromInt((argb >>> 16) & 0xFF));
      result.addChild(NumericExpression.fromInt((argb >>>  8) & 0xFF));
      result.addChild(NumericExpression.fromInt( argb         & 0xFF));
      result.addChild(NumericExpression.fromInt((argb >>> 24) & 0xFF));
      return result;
   }

   public static ArrayExpression2 colorToUnitVector(int argb) {
      ArrayExpression result = new ArrayExpression(4);
      try {
         // Each channel becomes an exact rational over 255, e.g. 51 gives 1/5 and 255 gives 1. The
         // order matches colorToIntVector.
         result.addChild(NumericExpression.fromValue(RationalNumber.fromInts((argb >>> 16) & 0xFF, 255)));
         result.addChild(NumericExpression.fromValue(RationalNumber.fromInts((argb >>>  8) & 0xFF, 255)));
         result.addChild(NumericExpression.fromValue(RationalNumber.fromInts( argb         & 0xFF, 255)));
         result.addChild(NumericExpression.fromValue(RationalNumber.fromInts((argb >>> 24) & 0xFF, 255)));
      } catch (DivideByZeroError dbz) {}

      return result;
   }

   /**
    * Return an array of strings with the recognized image formats.
    * @return an array of strings with the recognized image formats, or null if unknown.
    */
   private static String[] getImageWriterFormats(Environment env) {
      // ImageIO takes priority. If its reflective call fails, the error is printed and the Android
      // list is tried next.
      if (isImageIOAvailable()) {
         try {
            // ImageIO method   javax.imageio.ImageIO.getWriterFormatNames();
            // Get class methods
            Class formatClass = imageIOClass;
            Method m = formatClass.getMethod("getWriterFormatNames", (Class[]) null);

            // Invoke
            return (String[]) m.invoke(null, (Object[]) null);

         } catch (Exception e) {
            env.outputln("GraphicsUtils:getWriterFormatNames:\n  " + e);
         }
      }

      if (isAndroidBitmapAvailable()) {
         return new String[] {"jpeg", "jpg", "png"};
      }

      // Null means no writer list is known, and callers must handle that.
      return null;
   }

   /**
    * Return the file extension of the image file, if known.  Else, return null.
    * @param o The image file, or null if unknown.
    * @param env the Environment to use
    * @return the file extension of the image file, if known.  Else, return null.
    */
   public static String getImageFileExtension(Object o, Environment env) {
      // Anything other than a File, including null, has no name to take an extension from.
      if (! (o instanceof File)) {
         env.outputln("Error:  No format specified when writing image.  Image file will probably not render correctly.");
         printSupportedWriteFormats(env);
         return null;
      }

      // Use the extension given on filename.
      String filename = ((File)o).getName();
      // lastIndexOf keeps only the final extension: "a.tar.gz" gives "gz".
      int index = filename.lastIndexOf('.');
      if (index == -1) {
         env.outputln("Warning:  No extension specified on image file '" +
               filename +
               "'.  Image file will probably not render correctly.");
         printSupportedWriteFormats(env);
         return null;
      }

      String ext = filename.substring(index+1);

      String[] validFormats = getImageWriterFormats(env);
      if (validFormats != null) {
         for (String f : validFormats) {
            // Matching ignores case, but the extension is returned as spelled in the file name.
            if (f.equalsIgnoreCase(ext))
               return ext;
         }
      }

      // An unrecognized extension, or one that can't be checked because no list is known, only
      // produces a warning and is still returned.
      env.outputln("Warning:  unknown extension '" + ext + "' when writing image file '" +
              ((File)o).getName() + "'.  Image file will probably not render correctly.");
      
      printSupportedWriteFormats(env);
      return ext;
   }


   /**
    * Print a message to the Environment saying what file formats are supported.
    */
   private static void printSupportedWriteFormats(Environment env) {
      env.outputln("The file formats supported for writing by your Java platform are: ");
      // With no known list, only the header and the closing period are printed.
      String[] formats = getImageWriterFormats(env);
      if (formats != null) {
         int len = formats.length;
         for (int i = 0; i < len; i++)
            env.output("\"" + formats[i] + "\" ");
      }
      env.outputln(".");
      env.outputln("To force writing to a file without a recognized extension, instead use the method:");
      env.outputln("   g.writeFormat[\"filename\", \"format\" ... ]");
      env.outputln("      where \"format\" is one of the format strings listed above.");
   }


   /**
    * Create and return a new image wrapping the given Java bitmap.
    * @param o    The wrapped bitmap (a Java java.awt.image.BufferedImage,
    *                      Android android.graphics.Bitmap, or java.awt.Image object)
    * @param name The name of the image to create.
    * @param env  The Environment to use.
    * @return a new image wrapping the given Java bitmap.
    */
   public static PixelImage createCalriraImage(Object o, String name, Environment env) {
      // Null in, null out. Otherwise wrappers are tried in order: BufferedImage, then Android
      // bitmap, then plain java.awt.Image. Each failure is printed and the next one is tried, and
      // null is returned if all fail.
      if (o == null)
         return null;

      // Load the image classes by reflection so that platforms without AWT
      // images can still load this class.

      if (GraphicsUtils.isBufferedImage(o)) {
         try {
            // new CalriraBufferedImage(bitmap, name)
            Class clazz = Class.forName("calrira.graphics.CalriraBufferedImage");
            if (clazz != null) {
               Class[] paramTypes = {GraphicsUtils.getBufferedImageClass(), String.class};
               Constructor c = clazz.getConstructor(paramTypes);

               Object[] cArgs = {o, name};

               PixelImage fbi = (PixelImage) c.newInstance(cArgs);
               return fbi;

            }
         } catch (Exception e) {
            env.outputln("Couldn't find calrira.graphics.ImageIOImageLoader:\n  " + e);
         }
      }

      // This is tried whenever the platform has Android bitmaps, whatever the type of o. A
      // non-Bitmap o makes the constructor call throw, and control falls through to the next
      // wrapper.
      if (GraphicsUtils.isAndroidBitmapAvailable()) {
         try {
            // new CalriraBitmap(bitmap, name)
            Class clazz = Class.forName("calrira.android.CalriraBitmap");
            if (clazz != null) {
               // Uses the class cached by the isAndroidBitmapAvailable() check just above.
               Class[] paramTypes = {GraphicsUtils.androidBitmapClass, String.class};
               Constructor c = clazz.getConstructor(paramTypes);

               Object[] cArgs = {o, name};

               return (PixelImage) c.newInstance(cArgs);
            }
         } catch (Exception e) {
            env.outputln("Couldn't find calrira.android.CalriraBitmap:\n  " + e);
         }
      }

      
      try {
         // new BasicCalriraImage(bitmap, name)
         Class clazz = Class.forName("calrira.graphics.BasicCalriraImage");
         Class imageClass  = Class.forName("java.awt.Image");
         if (clazz != null) {
            Class[] paramTypes = {imageClass, String.class};
            Constructor c = clazz.getConstructor(paramTypes);

            Object[] cArgs = {o, name};

            return (PixelImage) c.newInstance(cArgs);
         }
      } catch (Exception e) {
         env.outputln("Couldn't find calrira.graphics.CalriraBitmap:\n  " + e);
      }

      return null;
   }


   /**
    * If necessary, resolve the given image file to a File, taking into account
    * the platform to help with root path resolution.
    * @param imageFile The ImageFile to resolve
    * @return an File representing the imageFile to look for.
    */
   public static File resolveImageFile(File imageFile) {
      // For Android, if this is a relative path, look in the "calrira" folder of external storage.
      if (isAndroidBitmapAvailable() && (!imageFile.isAbsolute())) {
         // Any reflective failure leaves the relative path unchanged. Example: "img/a.png" becomes
         // <external storage>/calrira/img/a.png. Absolute paths and non-Android platforms are never
         // changed.
         try {
            Class environmentClass = Class.forName("android.os.Environment");

            if (environmentClass != null) {
               Method getExternalStorageMethod =
                  environmentClass.getMethod("getExternalStorageDirectory", (Class[]) null);

               File sdcard = (File) getExternalStorageMethod.invoke(null, (Object[]) null);
               File sdcardCalrira = new File(sdcard, "calrira");
               imageFile = new File(sdcardCalrira, imageFile.toString());
            }
         } catch (Exception e) {
         }
      }

      return imageFile;
   }
}
