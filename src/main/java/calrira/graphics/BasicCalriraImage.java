/*
 * Wraps an AWT Image that loads in the background and makes getWidth and getHeight block until the
 * size is known or loading has failed. The object is its own ImageObserver. The size methods query
 * the image with this object as observer and wait on the image's monitor. imageUpdate, called as
 * loading progresses, sets loadFailed on an error or abort and calls notifyAll whenever a width or
 * height arrives. Pixel reads and writes and file writing always throw ChildExpressionException,
 * and makeARGB does nothing. main loads a URL through the default Toolkit and prints the blocking
 * size.
 */
package calrira.graphics;

import calrira.expr.ChildExpressionException;
import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class BasicCalriraImage implements PixelImage, ImageObserver
{
   /**
    * Also serves as the monitor that the size methods wait on and imageUpdate notifies, so both
    * sides must lock this same object.
    */
   private Image image;
   private String source;
   /**
    * Set only by imageUpdate on ERROR or ABORT; once true, both size methods return 0 without
    * waiting.
    */
   private boolean loadFailed = false;

   public BasicCalriraImage(Image image, String source)
   {
      this.image = image;
      this.source = source;
   }

   @Override
   public int getWidth()
   {
      // The null test must come before synchronized, because locking on a null image would throw
      // NullPointerException.
      if (loadFailed || image == null)
         return 0;

      synchronized (image)
      {
         // Image.getWidth returns -1 while the width is unknown and registers this observer, so a
         // later imageUpdate wakes the wait. Looping re-checks after spurious wakeups, after
         // notifications that carried only a height, and after interruptions.
         while (!loadFailed && image.getWidth(this) == -1)
         {
            try
            {
               image.wait();
            } catch (InterruptedException e)
            {
               // Just loop around and check again...
            }
         }
      }

      // Checked again because the failure may have been signalled while this thread was waiting.
      if (loadFailed)
         return 0;

      return image.getWidth(this);
   }

   @Override
   public int getHeight()
   {
      if (loadFailed || image == null)
         return 0;

      synchronized (image)
      {
         // Same wait as in getWidth, but on the height, which may arrive in a different update
         // than the width.
         while (!loadFailed && image.getHeight(this) == -1)
         {
            try
            {
               image.wait();
            } catch (InterruptedException e)
            {
               // Just loop around and check again...
            }
         }
      }

      if (loadFailed)
         return 0;

      return image.getHeight(this);
   }

   public Image getJavaImage()
   {
      return image;
   }

   /**
    * Returns the same AWT Image as getJavaImage, typed as Object.
    */
   public Object getImage()
   {
      return getJavaImage();
   }


   @Override
   public int getPixelPacked(int x, int y) throws ChildExpressionException
   {
      // Always throws, whatever x and y are.
      ChildExpressionException c =
              new ChildExpressionException("BasicCalriraImage:  This image " +
                             "(and your Java platform) does not seem to " +
                             "allow manipulation of individual pixels in " +
                             "an image.", null);

      throw c;
   }

   @Override
   public void setPixelPacked(int x, int y, int value) throws ChildExpressionException
   {
      ChildExpressionException c =
              new ChildExpressionException("BasicCalriraImage:  This image " +
                             "(and your Java platform) does not seem to " +
                             "allow manipulation of individual pixels in " +
                             "an image.", null);

      throw c;
   }


   /**
    * Deliberately empty, so the image stays in the form the Toolkit produced.
    */
   @Override
   public void makeARGB()
   {
   }

   @Override
   public void write(File f, String s, Environment env)
      throws IOException, ChildExpressionException, ParseException
   {
      // Always throws, naming the target file in the message; s and env are not used.
      ChildExpressionException c =
              new ChildExpressionException("BasicCalriraImage:  " +
                      "Your Java implementation does not seem to support " +
                      "writing of images.  Image '" + f +
                      "' will not be written.", null);
      throw c;
   }


   public ImageObserver getObserver()
   {
      return this;   // Implement ImageObserver in this class.
   }

   @Override
   public boolean imageUpdate(Image img, int infoflags, int x, int y,
                           int width, int height) {

      // Both ERROR and ABORT mark failure and wake every blocked size call. Returning false tells
      // AWT that this observer needs no further updates.
      if ((infoflags & ImageObserver.ERROR) != 0)
      {
         loadFailed = true;
         System.err.println("Error when loading image.");
         synchronized (image)
            {image.notifyAll();}
         return false;
      }
      if ((infoflags & ImageObserver.ABORT) != 0)
      {
         loadFailed = true;
         synchronized (image)
            {image.notifyAll();}
         return false;
      } else if (width != -1 || height != -1)
      {
         synchronized (image)
            {image.notifyAll();}
      }
      return true;
   }

   @Override
   public String getSource() {
      return source;
   }


   /**
    * The first argument, if given, replaces the default URL. A malformed URL is printed rather
    * than thrown, and getWidth blocks until loading settles.
    */
   public static void main(String[] argv)
   {
      String urlStr = "http://sample-host.example/images/domethumb4.gif";

      if (argv.length > 0)
         urlStr = argv[0];

      try {
         URL url = new URL(urlStr);
         System.out.println("Loading " + url);
         Image image =
            Toolkit.getDefaultToolkit().getImage(url);
         BasicCalriraImage fi = new BasicCalriraImage(image, urlStr);
         System.out.println(fi.getWidth() + " x " + fi.getHeight());
      }
      catch (MalformedURLException e)
         { System.out.println(e); }
   }

}
