package calrira.graphics;

import calrira.expr.Environment;
import calrira.errors.ConformanceException;
import calrira.interval.DivideByZeroError;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RationalNumber;
import calrira.interval.SmallInteger;
import calrira.units.Quantity;
import calrira.units.Quantity2;
import calrira.units.Scalar;
import calrira.units.UnitMath;
import calrira.units.UnitMath2;

/**
 * This class will take the bounding box from upstream and the bounding box
 * supplied by the downstream renderer, then calculate a linear mapping which
 * will fit the upstream onto the downstream.
 *
 * The scale is determined in computeScale() which, in turn, is called from all
 * of the graphics rendering operations.  Until a scale can be calculated, a
 * sentinel value of "one" is placed in both scale factors.
 */
public class ScalingTranslatingGraphicsView extends MiddleGraphicsView {
    // A hard-coded value to pad the scaling slightly to allow for odd cases.
    // Should default to <1 so things will scale just a little bit "inside"
    // the rendering rectangle
    private static Quantity2 defaultFallback;
    static {
        try {
            // 95/100 keeps a fitted drawing slightly inside the renderer. For example, a
            // 200-unit-wide box on an 800-pixel renderer gets 800 / 200 * 0.95 = 3.8 pixels per
            // unit.
            defaultFallback = Scalar.ofValue(RationalNumber.fromInts(95, 100));
        } catch (DivideByZeroError ee) {
            // Should never happen
        }
    }

    /**
     * Scaling is applied to coordinates only when this is true, and the scale is computed through
     * computeOffset() only when it is true.
     */
    private boolean scaling;
    private boolean translating;
    /**
     * When true, both axes end up with the smaller of the two scale factors so the drawing keeps
     * its aspect ratio.
     */
    private boolean unifyScale;
    /**
     * Every early return that leaves these flags set makes the next draw call try the calculation
     * again.
     */
    private boolean scaleDirty;
    private boolean offsetDirty;
    private Quantity2 scaleX;
    private Quantity2 scaleY;
    private Quantity2 offsetX;
    private Quantity2 offsetY;
    /**
     * Never null after construction, because a null argument is replaced by the shared 0.95
     * default.
     */
    private Quantity2 fallback;
    private Environment environment;

    public ScalingTranslatingGraphicsView(Environment env) {
        this(true, true, true, env);
    }

    public ScalingTranslatingGraphicsView(Environment env, Quantity2 fallback) {
        this(true, true, true, env, fallback);
    }


    /**
     * Constructs a graphics view that performs scaling or translating of the incoming bounding box,
     * as determined by the parameters.
     *
     * @param scale Perform scaling?
     * @param unifyScale Force uniformity of x- and y-scaling?
     * @param translate Perform translating?
     */
    public ScalingTranslatingGraphicsView(boolean scale, boolean unifyScale, boolean translate, Environment env) {
        this(scale, unifyScale, translate, env, null);
    }


    /**
     * Constructs a graphics view that performs scaling or translating of the incoming bounding box,
     * as determined by the parameters.
     *
     * @param scale Perform scaling?
     * @param unifyScale Force uniformity of x- and y-scaling?
     * @param translate Perform translating?
     * @param fallback a quantity to multiply any scale factors by to make them slightly smaller.
     */
    public ScalingTranslatingGraphicsView(boolean scale, boolean unifyScale, boolean translate, Environment env, Quantity2 fallback) {
        scaling = scale;
        this.unifyScale = unifyScale;
        translating = translate;
        environment = env;
        scaleDirty = true;
        offsetDirty = true;
        // A null fallback selects the shared 0.95 default.
        if (fallback == null) {
            this.fallback = defaultFallback;
        } else {
            this.fallback = fallback;
        }
    }


    /**
     * Compute the scaling which scales the bounding box to match the renderer
     * bounding box.
     */
    private synchronized void computeScale() {
        // Don't do anything unless the scale is dirty and scaling or translating is on.
        if (!scaleDirty || !(scaling || translating)) return;

        // Set the sentinel values for the scale.
        scaleX = Scalar.ONE;
        // These stay in place when a renderer or box is missing, and scaleDirty stays true, so a
        // later call recomputes.
        scaleY = Scalar.ONE;

        // If there's no downstream renderer...
        if (downstream == null) return;

        BoundingBox rendererBox = downstream.getRendererBoundingBox();

        // If there's no downstream bounding box, the scale can't be calculated
        if (rendererBox == null) return;

        // If there's no upstream, there's nothing to scale
        final BoundingBox box = super.getBoundingBox();
        if (box == null) return;

        // Fetch all the data needed to do the calculation:
        Quantity2 xRange = box.getXRange();
        Quantity2 yRange = box.getYRange();
        Quantity2 rendererXRange = rendererBox.getXRange();
        Quantity2 rendererYRange = rendererBox.getYRange();

        boolean nonzeroX = true;
        boolean nonzeroY = true;

        // Sentinel value for checking that the scale is being calculated with
        // compatible units.
        Quantity2 control = GraphicsUtils.getInch(environment);

        try {
            // Ranges that are already lengths aren't scaled
            if (UnitMath2.haveSameDimensions(xRange, control)) {
                nonzeroX = false;
            }

            if (UnitMath2.haveSameDimensions(yRange, control)) {
                nonzeroY = false;
            }

            // Each axis's range is compared by number against zero, independent of its unit.
            boolean zeroX = (NumericMath.compare(SmallInteger.ZERO, xRange.getNumber()) == 0);
            boolean zeroY = (NumericMath.compare(SmallInteger.ZERO, yRange.getNumber()) == 0);

            // A zero range can't be divided into, so this axis gets a number of one carrying only
            // the unit ratio. This converts units without stretching anything.
            if (zeroX && nonzeroX) {
                nonzeroX = false;
                // If the range of the drawn element is zero, the scale factor
                // is the ratio of the units in the renderer's range and the
                // element's range.
                scaleX = new Quantity(SmallInteger.ONE, UnitMath.divide(
                        rendererXRange.getUnit(), xRange.getUnit()));
            }

            if (zeroY && nonzeroY) {
                nonzeroY = false;
                scaleY = new Quantity(SmallInteger.ONE, UnitMath.divide(
                        rendererYRange.getUnit(), yRange.getUnit()));
            }

            // A zero-width box fits only the height. It returns before unifying, so the two scales
            // are never reduced to the smaller one here.
            if (nonzeroY && zeroX) {
                // Zero width, but nonzero height bounding box (like vertical lines).
                if (!zeroY) {
                    scaleY =  UnitMath2.multiply(UnitMath2.divide(rendererYRange, yRange), fallback);
                }

                // Marked clean here, since unifying with a unit-ratio scale on the other axis is
                // skipped.
                scaleDirty = false;
                return;
            }

            // Reached only when the x range is nonzero and not a length, so the width alone is
            // fitted.
            if (nonzeroX && zeroY) {
                // Zero-height bounding box, but nonzero width (like horizontal lines).
                if (!zeroX) {
                    scaleX = UnitMath2.multiply(UnitMath2.divide(rendererXRange, xRange), fallback);
                }

                scaleDirty = false;
                return;
            }

            // Scale each axis that still needs it.
            if (nonzeroX) {
                // Renderer range over drawing range, shrunk by the fallback. For example, 800 px /
                // 200 m * 0.95 = 3.8 px/m.
                scaleX = UnitMath2.multiply(UnitMath2.divide(rendererXRange, xRange), fallback);
            }

            if (nonzeroY) {
                scaleY = UnitMath2.multiply(UnitMath2.divide(rendererYRange, yRange), fallback);
            }
        } catch (IntervalOverlapException ie) {
            environment.outputln("ScalingTranslatingGraphicsView:  Overlap exception in scaling:\n  " + ie);
            // On a failure both axes use the fallback and scaleDirty stays true, so the next call
            // retries the calculation.
            scaleX = scaleY = fallback;
            return;
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  Numeric exception in scaling:\n  " + ee);
            scaleX = scaleY = fallback;
            return;
        }

        // Without unifying, each axis fills its own renderer range independently, which may
        // distort the aspect ratio.
        if (!unifyScale) {
            // No uniform scale needed.
            scaleDirty = false;
            return;
        }

        // Finally, reduce the X and Y scales to the smaller of the two.
        try {
            // The smaller scale is kept for both axes so the drawing fits in both directions.
            // Scales of 3.8 and 2.5 both become 2.5.
            if (UnitMath2.compare(scaleX, scaleY) < 1) {
                scaleY = scaleX;
            } else {
                scaleX = scaleY;
            }
        } catch (ConformanceException ce) {
            // Scales that can't be compared are left as they are.
            scaleDirty = false;
            return;
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  Numeric exception in scaling:\n  " + ee);
            scaleX = scaleY = fallback;
            return;
        } catch (IntervalOverlapException ie) {
            environment.outputln("ScalingTranslatingGraphicsView:  Overlap exception in scaling:\n  " + ie);
            scaleX = scaleY = fallback;
            return;
        }

        scaleDirty = false;
    }


    /**
     * Works out what to add to already-scaled coordinates. It depends on the scale, so the scale
     * is computed first.
     */
    private synchronized void computeOffset() {
        // Make certain we have the scales available
        if (scaleDirty && scaling) computeScale();

        // No need to calculate anything if translating isn't done or the
        // centerings are already clean
        if (!offsetDirty || !translating) return;

        // Zero offsets stay in place when the renderer or box is missing. offsetDirty stays true
        // so a later call retries.
        offsetX = Scalar.ZERO;
        offsetY = Scalar.ZERO;

        // If downstream renderer is unavailable, don't offset
        if (downstream == null) return;

        BoundingBox rendererBox = downstream.getRendererBoundingBox();
        // This may be null. It is only used when the renderer's edges are not in the drawing's
        // length units.
        final Quantity2 deviceResolution = downstream.getDeviceResolution();

        // if no bounding box from downstream, don't offset
        if (rendererBox == null) return;

        // If there's no bounding box for upstream, there's nothing to target
        // anyhow.
        BoundingBox box = super.getBoundingBox();
        if (box == null) return;

        // Gotta know the extents of what we're trying to draw.
        Quantity2 left = box.getLeft();
        Quantity2 top = box.getTop();

        boolean needX = true;
        boolean needY = true;

        // Sentinel value for checking that the scale is being calculated with
        // compatible units.
        Quantity2 control = GraphicsUtils.getInch(environment);

        try {
            // A left edge given as a length is pinned to the renderer's left edge rather than
            // centered.
            if (UnitMath2.haveSameDimensions(left, control)) {
                // The left edge is already a length; align it with the
                // renderer's left edge.
                if (UnitMath2.haveSameDimensions(rendererBox.getLeft(), left)) {
                    offsetX = UnitMath2.subtract(rendererBox.getLeft(), left);
                } else {
                    // Treat this as a pixel quantity.
                    offsetX = UnitMath2.subtract(UnitMath2.divide(rendererBox.getLeft(), deviceResolution), left);
                }

                needX = false;
            }

            if (UnitMath2.haveSameDimensions(top, control)) {

                if (UnitMath2.haveSameDimensions(rendererBox.getTop(), top)) {
                    offsetY = UnitMath2.subtract(rendererBox.getTop(), top);
                } else {
                    offsetY = UnitMath2.subtract(UnitMath2.divide(rendererBox.getTop(), deviceResolution), top);
                }

                needY = false;
            }
        } catch (NumericException ee) {
            // Any failure resets both offsets to zero, so drawing goes on untranslated until the
            // next successful calculation.
            environment.outputln("CenteringGraphicsView:  Numeric exception in offsets:\n  " + ee);
            offsetX = Scalar.ZERO;
            offsetY = Scalar.ZERO;
            return;
        } catch (ConformanceException ce) {
            environment.outputln("CenteringGraphicsView:  Conformance exception in offsets:\n  " + ce);
            offsetX = Scalar.ZERO;
            offsetY = Scalar.ZERO;
            return;
        }

        // Both edges were lengths, so nothing remains to center.
        if (!needX && !needY) {
            // easy case--nothing to center on.
            offsetDirty = false;
            return;
        }

        // We only get this far if left or top isn't a length.  Those axes
        // are centered in the renderer.
        try {
            if (needX) {
                // Compute offset to center the drawing on the x axis
                Quantity2 rendererCenter = UnitMath2.add(rendererBox.getLeft(), rendererBox.getRight());
                // The sums of the two edges are twice the centers, and the halving happens in the
                // offset. For example, renderer 0..800 and box 10..110 scaled by 3.8 give (800 -
                // 456) / 2 = 172. The box then spans 210..590, centered on 400.
                Quantity2 currentCenter = UnitMath2.multiply(UnitMath2.add(left, box.getRight()), scaleX);

                // A zero-width box is offset by the renderer's center, and its scaled center is
                // not used.
                if (NumericMath.compare(SmallInteger.ZERO, box.getXRange().getNumber()) == 0) {
                    offsetX = UnitMath2.divide(rendererCenter, Scalar.TWO);
                } else {
                    offsetX = UnitMath2.divide(UnitMath2.subtract(rendererCenter, currentCenter), Scalar.TWO);
                }
            }

            if (needY) {
                // Compute offset to center the drawing on the y axis
                Quantity2 rendererCenter = UnitMath2.add(rendererBox.getTop(), rendererBox.getBottom());
                Quantity2 currentCenter = UnitMath2.multiply(UnitMath2.add(top, box.getBottom()), scaleY);

                if (NumericMath.compare(SmallInteger.ZERO, box.getYRange().getNumber()) == 0) {
                    offsetY = UnitMath2.divide(rendererCenter, Scalar.TWO);
                } else {
                    offsetY = UnitMath2.divide(UnitMath2.subtract(rendererCenter, currentCenter), Scalar.TWO);
                }
            }
        } catch (NumericException ee) {
            environment.outputln("CenteringGraphicsView:  Numeric exception in offsets:\n  " + ee);
            offsetX = Scalar.ZERO;
            offsetY = Scalar.ZERO;
            return;
        } catch (ConformanceException ce) {
            environment.outputln("CenteringGraphicsView:  Conformance exception in offsets:\n  " + ce);
            offsetX = Scalar.ZERO;
            offsetY = Scalar.ZERO;
            return;
        } catch (IntervalOverlapException ie) {
            environment.outputln("CenteringGraphicsView:  Overlap exception in offsets:\n  " + ie);
            offsetX = Scalar.ZERO;
            offsetY = Scalar.ZERO;
            return;
        }

        offsetDirty = false;
    }


    /**
     * Recomputes lazily so callers always see a scale matching the current boxes.
     */
    private Quantity2 getScaleX() {
        if (scaleDirty) computeScale();
        return scaleX;
    }


    private Quantity2 getScaleY() {
        if (scaleDirty) computeScale();
        return scaleY;
    }

    /**
     * Recomputes lazily, which also brings the scale up to date first.
     */
    private Quantity2 getOffsetX() {
        if (offsetDirty) computeOffset();
        return offsetX;
    }

    private Quantity2 getOffsetY() {
        if (offsetDirty) computeOffset();
        return offsetY;
    }


    /**
     * The order is to scale first and then translate, because the offsets were computed for scaled
     * coordinates. Reversing the order would scale the offsets too.
     */
    public void drawLine(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();

        try {
            if (scaling) {
                x1 = UnitMath2.multiply(x1, getScaleX());
                y1 = UnitMath2.multiply(y1, getScaleY());

                x2 = UnitMath2.multiply(x2, getScaleX());
                y2 = UnitMath2.multiply(y2, getScaleY());
            }

            if (translating) {                
                x1 = UnitMath2.add(x1, getOffsetX());
                y1 = UnitMath2.add(y1, getOffsetY());

                x2 = UnitMath2.add(x2, getOffsetX());
                y2 = UnitMath2.add(y2, getOffsetY());
            }

            // Do the actual line drawing
            downstream.drawLine(x1, y1, x2, y2);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawLine:\n  " + ee);
        } catch (ConformanceException ce) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawLine:\n  " + ce);
        }
    }

    public void drawRectangle(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2, boolean drawEndArrow) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();

        try {
            if (scaling) {
                x1 = UnitMath2.multiply(x1, getScaleX());
                y1 = UnitMath2.multiply(y1, getScaleY());

                x2 = UnitMath2.multiply(x2, getScaleX());
                y2 = UnitMath2.multiply(y2, getScaleY());
            }

            if (translating) {                
                x1 = UnitMath2.add(x1, getOffsetX());
                y1 = UnitMath2.add(y1, getOffsetY());
            }

            // Do the actual drawing
            downstream.drawRectangle(x1, y1, x2, y2, drawEndArrow);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawRectangle:\n  " + ee);
        } catch (ConformanceException ce) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawRectangle:\n  " + ce);
        }
    }
    
    /**
     * Width and height are extents, so they are scaled but never offset.
     */
    public void drawEllipse(Quantity2 homeX, Quantity2 homeY, Quantity2 width, Quantity2 height,
                            boolean filled) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();

        try {
            if (scaling) {
                homeX = UnitMath2.multiply(homeX, getScaleX());
                homeY = UnitMath2.multiply(homeY, getScaleY());

                width = UnitMath2.multiply(width, getScaleX());
                height = UnitMath2.multiply(height, getScaleY());
            }

            if (translating) {                
                homeX = UnitMath2.add(homeX, getOffsetX());
                homeY = UnitMath2.add(homeY, getOffsetY());
            }
            downstream.drawEllipse(homeX, homeY, 
                                   width, height,
                                   filled);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawEllipse:\n  " + ee);
        } catch (ConformanceException ce) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawEllipse:\n  " + ce);
        }
    }
    
    /**
     * Builds a new point list, so the caller's path is left unchanged.
     */
    public void drawShape(CalriraPointList path, boolean filled, boolean closed) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();

        try {
            final int size = path.getSegmentCount();
            CalriraPointList newPoly = new CalriraPointList();

            for (int i = 0; i < size; i++) {
                PathPoint point = path.getSegment(i);
                Quantity2 x = point.getX();
                Quantity2 y = point.getY();
                if (scaling) {
                    x = UnitMath2.multiply(x, getScaleX());
                    y = UnitMath2.multiply(y, getScaleY());
                }
                
                if (translating) {                    
                    x = UnitMath2.add(x, getOffsetX());
                    y = UnitMath2.add(y, getOffsetY());
                }

                newPoly.addSegment(x, y);
            }

            // Pass the transformed shape downstream
            downstream.drawShape(newPoly, filled, closed);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawPoly:\n  " + ee);
        } catch (IntervalOverlapException ie) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawPoly:\n  " + ie);
        } catch (ConformanceException ce) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawPoly:\n  " + ce);
        }
    }
    
    public void drawText(PointList path, boolean fill) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();
        
        try {
            // This applies all four factors whatever the scaling and translating flags are. It
            // returns a new list and leaves the original unchanged.
            path = path.transform(
                getScaleX(), getScaleY(), getOffsetX(), getOffsetY());
            
            // Off up to the renderer
            downstream.drawText(path, fill);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawGeneralPath:\n  " + ee);
        } catch (ConformanceException ce) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawGeneralPath:\n  " + ce);
        } catch (IntervalOverlapException ie) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawGeneralPath:\n  " + ie);
        }
    }
    
    public void drawImage(PixelImage image, Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();

        try {
            if (scaling) {
                x1 = UnitMath2.multiply(x1, getScaleX());
                y1 = UnitMath2.multiply(y1, getScaleY());

                x2 = UnitMath2.multiply(x2, getScaleX());
                y2 = UnitMath2.multiply(y2, getScaleY());
            }

            if (translating) {                
                x1 = UnitMath2.add(x1, getOffsetX());
                y1 = UnitMath2.add(y1, getOffsetY());
            }

            // Do the actual image drawing
            downstream.drawImage(image, x1, y1, x2, y2);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawGeneralPath:\n  " + ee);
        } catch (ConformanceException ce) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawGeneralPath:\n  " + ce);
        }
    }
    
    /**
     * A font size is not a position, so the offsets are never computed or applied here.
     */
    public void drawString(String str, int style, Quantity2 size) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();

        try {
            // Sizes already given as lengths pass through unscaled. Other sizes follow the
            // vertical scale.
            if (!UnitMath2.haveSameDimensions(size, GraphicsUtils.getInch(environment))) {
                if (scaling) {
                    size = UnitMath2.multiply(size, getScaleY());
                }
            }

            downstream.drawString(str, style, size);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  setFont:\n  " + ee);
        }
    }
    
    /**
     * Sets the width of the next stroke operation.
     */
    public void setLineWidth(Quantity2 width) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();

        try {
            // Widths already given as lengths are passed through unchanged.
            if (!UnitMath2.haveSameDimensions(width, GraphicsUtils.getInch(environment))) {
                if (scaling) {
                    Quantity2 scale = getScaleY();

                    // The y scale is tried first. The x scale is used only when the width's
                    // dimensions don't match the y scale.
                    if (!UnitMath2.haveSameDimensions(width, scale)) {
                        scale = getScaleX();
                    }

                    width = UnitMath2.multiply(width, scale);
                }
            }

            downstream.setLineWidth(width);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  setStroke:\n  " + ee);
        }
    }
    
    public void drawLabel(String text, Quantity2 x, Quantity2 y, int horizontal, int vertical) {
        if (downstream == null) return;
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();
        
        try {
            if (scaling) {
                x = UnitMath2.multiply(x, getScaleX());
                y = UnitMath2.multiply(y, getScaleY());
            }
            
            if (translating) {                
                x = UnitMath2.add(x, getOffsetX());
                y = UnitMath2.add(y, getOffsetY());
            }

            downstream.drawLabel(text, x, y, horizontal, vertical);
        } catch (NumericException ee) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawText:\n  " + ee);
        } catch (ConformanceException ce) {
            environment.outputln("ScalingTranslatingGraphicsView:  drawText:\n  " + ce);
        }
    }

    /**
     ** Retrieves a bounding box of the renderer's *currently understood* renderable area,
     ** in the renderer's units.
     **/
     public BoundingBox getRendererBoundingBox() {
         // A null renderer box gives null without touching the cached scale or offset.
         BoundingBox box = super.getRendererBoundingBox();

         if (box == null) return null;

         if (scaleDirty) computeScale();
         if (offsetDirty) computeOffset();

         try {
             // Inset the renderer's box by the reciprocals of the scale
             // factors and then translate it by the translation factors.
             return box.inset(UnitMath2.reciprocal(scaleX),
                              UnitMath2.reciprocal(scaleY)).
                        translate(offsetX, offsetY);
         } catch (NumericException ee) {
             // Do nothing and return the default value.
         } catch (IntervalOverlapException ie) {
             // Do nothing, too.
         } catch (ConformanceException ce) {
             // Nothing going on here.
         }

         // When the conversion fails, the renderer's box is returned in its own units.
         return box;
     }


    // Overrides getBoundingBox() from the superclass.
    public BoundingBox getBoundingBox() {
        // Computed before fetching the upstream box so the factors match it.
        if (scaleDirty) computeScale();
        if (offsetDirty) computeOffset();

        BoundingBox box = super.getBoundingBox();
        if (box == null) return box;

        try {
            // Inset the box by the scaling factors, then translate it by the
            // negative of the offset factors.
            return box.inset(scaleX, scaleY).translate(
                UnitMath2.negate(offsetX), UnitMath2.negate(offsetY));
        } catch (NumericException ee) {
            // Do nothing, return the default value.
        } catch (IntervalOverlapException ie) {
            // Do nothing, too.
        } catch (ConformanceException ce) {
            // Nothing going on here.
        }

        // When the conversion fails, the untransformed upstream box is returned.
        return box;
    }


    /**
     * This is important--need to set the dirty flags so that the scaling gets recalculated the
     * next time through the loop.
     */
    public void drawableModified() {
        scaleDirty = true;
        offsetDirty = true;
        super.drawableModified();
    }


    /**
     * This is important, too.  Need to set the dirty flags so the scaling gets
     * force-recalculated the next time through the loop.
     */
    public void rendererResized() {
        scaleDirty = true;
        offsetDirty = true;
        super.rendererResized();
    }
}
