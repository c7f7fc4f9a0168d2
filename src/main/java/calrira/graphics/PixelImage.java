/*
 * Describes a platform bitmap wrapped for Calrira: its size, the underlying platform object,
 * per-pixel reads and writes in packed ARGB, conversion to a form that carries alpha, writing to a
 * file, and a description of its origin.
 */
package calrira.graphics;

import calrira.expr.ChildExpressionException;
import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.io.File;
import java.io.IOException;

/**
 * A Calrira image wrapping a platform bitmap.  Pixels are packed ARGB ints, alpha in the high
 * byte.  Implementations that cannot reach single pixels or write files throw
 * ChildExpressionException.
 */
public interface PixelImage {
   /** The width in pixels. */
   public int getWidth();

   /** The height in pixels. */
   public int getHeight();

   /** The platform image, such as a java.awt.Image. */
   public Object getImage();

   /**
    * Returns the pixel at column x, row y as one packed ARGB int; for example, opaque red is
    * 0xFFFF0000.
    */
   public int getPixelPacked(int x, int y) throws ChildExpressionException;

   public void setPixelPacked(int x, int y, int argb) throws ChildExpressionException;

   /** Ensures that the image has an alpha channel. */
   public void makeARGB();

   /** Writes the image to the file in the named format, such as "png". */
   public void write(File f, String format, Environment env)
      throws IOException, ChildExpressionException, ParseException;

   /** Where the image came from, such as its URL. */
   public String getSource();
}
