package calrira.graphics;

import calrira.expr.Environment;

import calrira.errors.ConformanceException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;

import java.awt.Color;
import java.awt.Component;

/**
 * Graphics view for sending output to a Component. Have to get a reference to the component at
 * construction time.
 */
public class ComponentGraphicsView extends AWTGraphicsView implements BackgroundListener {
    /** The Component to fill with the output. */
    private final Component component;

    /** Bounding box of the component, in pixels. */
    private BoundingBox boundingBox;

    /** Remember the last seen width and height of the component. */
    private int lastWidth;

    /** Remember the last seen width and height of the component. */
    private int lastHeight;

    /** Device resolution for this level of graphics renderer. */
    private Quantity2 deviceResolution;

    /**
     * Creates the new Component renderer. The width and height of the component might not be
     * available at creation time, so a sentinel value of -1 is stored for them.
     */
    public ComponentGraphicsView(Component comp, Environment env) {
        component = comp;

        // This starts the component on white. setBackgroundColor2 replaces it.
        component.setBackground(Color.white);

        // -1 never equals a real component size, so the first updateSize always builds the box.
        lastHeight = -1;
        lastWidth = -1;
        boundingBox = null;
        deviceResolution = getDefaultResolution(env);
    }


    /** Doesn't do any validity checking on the width or height. */
    private synchronized void updateSize(int width, int height) {
        try {
            // The box is rebuilt, and upstream views notified, only when the size actually changes
            // or no box exists.
            if ((width != lastWidth) || (height != lastHeight) || (boundingBox == null)) {
                lastWidth = width;
                lastHeight = height;
                boundingBox = new BoundingBox(0, 0, width, height);
                // Upstream scaling views mark their scale and offset dirty when this is called.
                rendererResized();
            }
        } catch (ConformanceException ce) {
            // A failure leaves the box null, so the next getRendererBoundingBox tries again.
            boundingBox = null;
        } catch (NumericException ee) {
            boundingBox = null;
        } catch (IntervalOverlapException ie) {
            boundingBox = null;
        }
    }

    /**
     * Retrieves a bounding box of the renderer's *currently understood* renderable area, in the
     * renderer's units.
     */
    public BoundingBox getRendererBoundingBox() {
        // The size is read only when no box is cached. Resizes are picked up in finishRendering.
        if (boundingBox == null) updateSize(component.getWidth(), component.getHeight());

        return boundingBox;
    }


    /**
     * Returns the device resolution.
     */
    public Quantity2 getDeviceResolution() {
        return deviceResolution;
    }


    /**
     * Downstream is told first, then the component is asked to redraw.
     */
    public void drawableModified() {
        // Tell the next downstream renderer (if any) about the change, too.
        if (downstream != null) downstream.drawableModified();

        // And now, repaint the component.
        component.repaint();
    }


    public void setBackgroundColor2(ColorValue c) {
        // Passing true keeps the alpha channel of the ARGB value.
        Color c2 = new Color(c.getArgb(), true);

        // Save the AWT version of the color on the component's background.
        component.setBackground(c2);

        // If we've already got a graphics context, clear it to the given color.
        if (graphics != null) {
            // The current color is restored afterwards so later drawing keeps its color.
            Color saved = graphics.getColor();
            graphics.setColor(c2);
            graphics.fillRect(0, 0, component.getWidth(), component.getHeight());
            graphics.setColor(saved);
        }
    }


    /**
     * Forwards the resize notification to the next upstream drawable, if there is one.
     */
    public void rendererResized() {
        // Notifications travel toward the drawable, the reverse of drawing calls.
        if (upstream != null) upstream.rendererResized();
    }


    /**
     * Finishes rendering, after first picking up any size change of the component.
     */
    public void finishRendering() {
        // Make sure the stored size is in sync with the component.
        updateSize(component.getWidth(), component.getHeight());

        // Most of the work is handled by the parent class.
        super.finishRendering();
    }
}
