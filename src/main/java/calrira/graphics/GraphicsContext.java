/*
 * Renderers are built by name: putObject registers an ExpressionBuilder, getNamedObject builds
 * with the builder registered under a given name, and getObject uses the default builder.
 * createGraphicsView and createDefaultGraphicsView build a renderer the same way and attach a
 * Drawable to it, returning the PaintController that drives it. The default size and the filled
 * flag are kept here for window builders to read.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

/**
 * The graphics view factory of an environment: it maps renderer names to builders, builds
 * renderers (windows, printers, image writers) and binds a drawing to them.  Window builders read
 * the default size and the filled flag from here.
 */
public interface GraphicsContext {
    /** Sets the default window size, in pixels. */
    public void setSize2(int width, int height);

    /**
     * The default window width in pixels, as set with setSize2.
     */
    public int getWidth();

    /**
     * The default window height in pixels, as set with setSize2.
     */
    public int getHeight();

    /** Sets whether windows get a Close button. */
    public void setFilled(boolean filled);

    /**
     * The flag last set with setFilled.
     */
    public boolean isFilled();

    /** Sets the name of the default renderer. */
    public void removeObject(String name);

    /** Registers a builder under a renderer name. */
    public void putObject(String name, ExpressionBuilder builder);

    /** Builds a renderer with the default builder. */
    public GraphicsRenderer getObject(Environment environment, String name, Object options)
        throws ParseException;

    /** Builds a renderer with the named builder; null for an unknown name. */
    public GraphicsRenderer getNamedObject(String rendererName, Environment environment, String name,
                                           Object options)
        throws ParseException;

    /**
     * Shows the drawing with the default renderer and returns its PaintController.
     */
    public PaintController createDefaultGraphicsView(Drawable drawable, Environment environment,
                                                     String name, Object options)
        throws ParseException;

    /**
     * Renders the drawing with the named renderer and returns its PaintController, or null if
     * no renderer could be built.
     */
    public PaintController createGraphicsView(String rendererName, Drawable drawable,
                                              Environment environment, String name, Object options)
        throws ParseException;
}
