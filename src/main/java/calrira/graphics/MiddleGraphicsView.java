/*
 * Color, bounding-box, resolution and drawable-change calls go to the downstream view, while
 * finishing, reset and resize calls go upstream. With no neighbor, getters fall back to a fixed
 * default or null and forwards are skipped.
 */
package calrira.graphics;

import calrira.units.Quantity2;

/**
 * A graphics view in the middle of a chain.  There are several one-line
 * methods here, most of which simply call through to the downstream or
 * upstream view.
 */

public abstract class MiddleGraphicsView extends AbstractGraphicsView {

    public ColorValue getForegroundColor() {
		if (downstream != null)
			return downstream.getForegroundColor();
		else
			return ArgbColor.BLACK;
	}

    public void setForegroundColor(ColorValue c) {
        if (downstream != null)
            downstream.setForegroundColor(c);
    }

	public ColorValue getBackgroundColor() {
		if (downstream != null)
			return downstream.getBackgroundColor();
		else
			return null;
	}

	public void setBackgroundColor(ColorValue c) {
        if (downstream != null)
			downstream.setBackgroundColor(c);
	}

    public BoundingBox getRendererBoundingBox() {
        if (downstream != null)
            return downstream.getRendererBoundingBox();
        else
            return null;
    }

    /**
     * Without a downstream view this prints to standard output and returns null, so callers must
     * handle a null resolution.
     */
    public Quantity2 getDeviceResolution() {
        if (downstream != null)
            return downstream.getDeviceResolution();
        else {
            System.out.println("MiddleGraphicsView:  getDeviceResolution:  no child!");
            return null;
        }
    }

	/**
	 * The upstream view finishes first; only then is the parent notified.
	 */
	public void finishRendering() {
        if (upstream != null)
            upstream.finishRendering();
        notifyParent();
    }


    /**
     * Reset reaches the upstream view before this view's listener is notified.
     */
    public void reset() {
        if (upstream != null)
            upstream.reset();
        notifyListener();
    }

    public void drawableModified() {
        if (downstream != null)
            downstream.drawableModified();
    }

    public void rendererResized() {
        if (upstream != null)
            upstream.rendererResized();
    }
}
