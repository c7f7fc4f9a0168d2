/*
 * Provides one shared expression per ARGB value that, when drawn, sets a renderer's background
 * color; callers get instances only through the static factories, which look up or fill a cache
 * keyed by the color's ARGB integer.
 */
package calrira.graphics;

import java.util.Hashtable;

public class BackgroundColorChangeExpression extends ColorExpression {
    private static final Hashtable instanceCache = new Hashtable();

    public static BackgroundColorChangeExpression getInstance(ColorValue c) {
        Integer key = new Integer(c.getArgb());
        BackgroundColorChangeExpression e = 
            (BackgroundColorChangeExpression)instanceCache.get(key);
        // Two colors with the same ARGB value share one instance, so the first ColorValue passed
        // for that value is the one kept.
        if (e == null) {
            e = new BackgroundColorChangeExpression(c);
            instanceCache.put(key, e);
        }
        return e;
    }

    public static BackgroundColorChangeExpression getInstanceForRgb(int r, 
                                                                    int g, 
                                                                    int b) {
        return getInstance(new ArgbColor(r, g, b));
    }

    private BackgroundColorChangeExpression(ColorValue c) {
        super(c);
    }

    public void draw(GraphicsRenderer gt) {
        gt.setBackgroundColor(color);
    }

    public String getTypeName() {
        return backgroundColorChangeExpressionName;
    }

    public static final String backgroundColorChangeExpressionName = "BackgroundColorChangeExpression";
}
