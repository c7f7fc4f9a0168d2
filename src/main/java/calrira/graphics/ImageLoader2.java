/*
 * A single shared image loader that checks read permission on the URL, fetches the image through a
 * platform delegate and wraps the result as a PixelImage. The delegate is chosen once, by trying
 * the ImageIO, AWT toolkit and Android loaders in that order through reflection, and it is then
 * cached.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.io.IOException;
import java.net.URL;

/**
 * This class takes an URL and returns a Calrira Image.
 */
public class ImageLoader2 implements ImageLoader {
  public final static ImageLoader2 INSTANCE = new ImageLoader2();

  private static final boolean DEBUG = false;

  private ImageLoader3 delegate = null;

  private ImageLoader2() {
    // Private, singleton builder.
  }

  public PixelImage load(URL imageURL, Environment env) throws IOException, ParseException {
    // The permission check comes first, before the delegate is looked up or the image is fetched.
    env.getSecurityHelper().checkUrlRead(imageURL);

    return GraphicsUtils.createCalriraImage(getDelegate(env).getImage(imageURL, env), imageURL.toString(), env);
  }

  /**
   * synchronized, so concurrent first calls cannot both run the lookup; later calls return the
   * cached field.
   */
  private synchronized ImageLoader3 getDelegate(Environment env) {
    // Uses the first delegate whose supporting classes are available,
    // and caches it for later calls.
    if (delegate != null)
      return delegate;
	
    if (GraphicsUtils.isImageIOAvailable()) {
      try {
        // A missing class or constructor is reported through env, and the next option is then
        // tried.
        Class clazz = Class.forName("calrira.graphics.ImageIOLoaderDelegate");
        if (clazz != null) {
          ImageLoader3 l = (ImageLoader3) clazz.getConstructor().newInstance();

          delegate = l;
          return l;
        }
      } catch (Exception e) {
        env.outputln("Couldn't find calrira.graphics.ImageIOLoaderDelegate:\n" + "  " + e);
      }
    }

    if (GraphicsUtils.isImageAvailable()) {
      // Try the AWT image loader
      try {
        Class clazz = Class.forName("calrira.graphics.ToolkitImageLoader");
        if (clazz != null) {
          ImageLoader3 l = (ImageLoader3) clazz.getConstructor().newInstance();

          delegate = l;
          return l;
        }
      } catch (Exception e) {
        env.outputln("Couldn't find calrira.graphics.ToolkitImageLoader:\n" + "  " + e);
      }
    }

    if (GraphicsUtils.isAndroidBitmapAvailable()) {
      // Try the Android image loader
      try {
        Class clazz = Class.forName("calrira.android.AndroidImageLoader");
        if (clazz != null) {
          ImageLoader3 l = (ImageLoader3) clazz.getConstructor().newInstance();

          delegate = l;
          return l;
        }
      } catch (Exception e) {
        env.outputln("Couldn't find calrira.android.AndroidImageLoader:\n" + "  " + e);
      }
    }

    // Nothing is cached when every option fails, so the whole search runs again on the next call.
    return null;
  }
}
