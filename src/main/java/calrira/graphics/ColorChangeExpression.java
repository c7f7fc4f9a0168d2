/*
 * A drawing element that switches the renderer's foreground color. Instances are shared through a
 * cache keyed by the color's ARGB value, so equal colors reuse one object.
 */
package calrira.graphics;

import java.util.Hashtable;

/**
 * Changes the drawing (foreground) color for the elements drawn after it.
 */
public class ColorChangeExpression extends ColorExpression {
    /**
     * Keeps one shared instance per ARGB value. Entries are never removed.
     */
    private static final Hashtable instanceCache = new Hashtable();

    /**
     * Colours with equal ARGB values get the same cached object.
     */
    public static ColorChangeExpression getInstance(ColorValue c) {
        // The key is the ARGB integer, so two distinct ColorValue objects with the same components
        // map to one instance.
        Integer key = new Integer(c.getArgb());
        ColorChangeExpression e = (ColorChangeExpression)instanceCache.get(key);
        if (e == null) {
            e = new ColorChangeExpression(c);
            instanceCache.put(key, e);
        }
        return e;
    }

    /**
     * Private, so every instance comes through the cache.
     */
    private ColorChangeExpression(ColorValue c) {
        super(c);
    }

    public void draw(GraphicsRenderer gt) {
        // Sets the color stored by ColorExpression on the renderer; nothing is drawn here.
        gt.setForegroundColor(color);
    }

    public String getTypeName() {
        return colorChangeExpressionName;
    }

    public static final String colorChangeExpressionName = "ColorChangeExpression";
}
