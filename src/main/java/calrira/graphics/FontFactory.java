package calrira.graphics;

import java.awt.Font;

/**
 *  Creates AWT fonts.
 */

public class FontFactory {

    /**
     * Create a font with the specified name, style and size.
     */
    public static Font createFont(String name, int style, int size ) {
        // Style is a Font constant such as Font.BOLD; size is in points.
        Font f = new Font( name, style, size );
        return f;
    }
}
