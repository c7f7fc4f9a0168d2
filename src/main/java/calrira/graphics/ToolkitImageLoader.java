package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

/**
 * Loads images through the default AWT Toolkit. getImage returns the Toolkit's Image as an Object,
 * and that image loads in the background.
 */
public class ToolkitImageLoader implements ImageLoader3
{
   public Image loadImage(URL url, Environment env)
   {
      return Toolkit.getDefaultToolkit().getImage(url);
   }


   @Override
   public Object getImage(URL url, Environment env) throws IOException, ParseException
   {
      return loadImage(url, env);
   }
}
