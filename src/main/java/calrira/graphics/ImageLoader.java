package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.io.IOException;
import java.net.URL;

/**
 * This interface just loads a image from the specified URL.  If it
 * cannot load the file, then it throws an IOException.
 */
public interface ImageLoader {
    /**
     * Load a image from the specified URL, returning a PixelImage
     * @param url the URL to query for the image.
     * @return a PixelImage containing the loaded image.
     */
    public PixelImage load(URL url, Environment env) 
           throws IOException, ParseException;
}
