/*
 * Loads an image from a URL with ImageIO.read, which returns null when no registered reader
 * recognizes the data.
 */
package calrira.graphics;

import calrira.expr.Environment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageIOLoaderDelegate implements ImageLoader3
{
    public BufferedImage getImage(URL url, Environment env) throws IOException
    {
        return ImageIO.read(url);
    }
}
