/*
 * Wraps a BufferedImage together with the source string it came from, giving packed ARGB pixel
 * access, an alpha-capable copy on request, and writing to a file through ImageIO after the
 * environment's security helper approves the destination. It also serves as its own ImageObserver,
 * so drawing code can hand it to AWT and be told when loading ends or fails.
 */
package calrira.graphics;

import calrira.expr.ChildExpressionException;
import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CalriraBufferedImage implements PixelImage, ImageObserver
{
    private BufferedImage image;
    /**
     * Kept only so getSource can return it; the pixel, conversion and writing code never reads it.
     */
    private String source;
    
    public CalriraBufferedImage(BufferedImage image, String source)
    {
        this.image = image;
        this.source = source;
    }
    
    public int getWidth()
    {
        return image.getWidth();
    }

    public int getHeight()
    {
        return image.getHeight();
    }

    public BufferedImage getImage()
    {
        return image;
    }
    
    /**
     * getRGB converts the pixel to default sRGB ARGB whatever the image's type, so an image
     * without an alpha channel reports alpha 255 for every pixel.
     */
    public int getPixelPacked(int x, int y)
    {
        return image.getRGB(x, y);
    }

    public void setPixelPacked(int x, int y, int argb)
    {
        image.setRGB(x, y, argb);
    }
    
    /** Ensure that this image has an alpha channel. */
    public void makeARGB()
    {
        // The field is replaced by a fresh copy even when the image is already ARGB, so a
        // BufferedImage fetched earlier through getImage no longer sees later setPixelPacked
        // calls.
        image = copyWithType(image, BufferedImage.TYPE_INT_ARGB);
    }

    private static BufferedImage copyWithType(BufferedImage bi, int type) 
    {
        int w = bi.getWidth();
        int h = bi.getHeight();
        // All pixels are read as default ARGB ints into one array with scanline stride w, so a
        // 1000 by 1000 image needs a million-int buffer; writing them into the new type does the
        // conversion, and TYPE_INT_RGB discards alpha.
        int[] pixels = bi.getRGB(0, 0, w, h, null, 0, w);
        BufferedImage bi2 = new BufferedImage(w, h, type);
        bi2.setRGB(0, 0, w, h, pixels, 0, w);
        return bi2;
    }

    public void write(File destFile, String format, Environment env)
        throws IOException, ChildExpressionException, ParseException
    {
        BufferedImage writeImage = image;
        
        // Any format name starting with "jp" in any case, such as "jpg" or "JPEG", gets an
        // alpha-free RGB copy when the image has alpha; other formats write the image as it is.
        if (format != null && format.toLowerCase().startsWith("jp") && image.getColorModel().hasAlpha())
            writeImage = copyWithType(image, BufferedImage.TYPE_INT_RGB);
        
        writeImage(destFile, writeImage, format, env);
    }

    private void writeImage(File destFile, BufferedImage writeImage, String format, Environment env)
        throws IOException, ChildExpressionException, ParseException
    {
        // Check that writing to this file is allowed.
        env.getSecurityHelper().checkWrite(destFile);
        
        if (format != null)
        {
            // ImageIO.write returns false when no writer exists for the format; that is only
            // reported through the environment, and no exception reaches the caller.
            if (!ImageIO.write(writeImage, format, destFile))
                env.outputln("CalriraBufferedImage.write:  Could not find appropriate writer for format '" + format + "'");
        }
        else
            env.outputln("CalriraBufferedImage.write:  No format specified for writing '" + destFile + "'.  File was not written.");
    }

    public ImageObserver getImageObserver()
    {
        return this;
    }
    
    public String getSource()
    {
        return source;
    }

    /**
     * This method should return true if further updates are needed or false
     * if the image is complete, ready to be drawn, or in error.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y,
                               int width, int height)
    {
        // ERROR is tested before ALLBITS, so an error stops updates even when both flags are set;
        // returning false tells AWT that no further calls are wanted.
        if ((infoflags & ImageObserver.ERROR) != 0)
        {
            // IMAGE LOAD ERROR:
            System.err.println("Error when loading image.");
            return false;
        }
        else if ((infoflags & ImageObserver.ALLBITS) != 0)
        {
            // We have all bits of the image.  No more updates needed.
            return false;
        }
        
        // The image isn't complete and doesn't have an error yet.
        return true;
    }    
}
