package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.io.IOException;
import java.net.URL;

/**
 * A platform delegate of ImageLoader2: it reads the image at a URL into the platform's own image
 * type (a BufferedImage, an AWT Image, ...), which GraphicsUtils.createCalriraImage then wraps.
 */
public interface ImageLoader3 {
   /**
    * Returns the platform image read from the URL, or null if no reader recognizes the data.
    */
   public Object getImage(URL url, Environment env) throws IOException, ParseException;
}
