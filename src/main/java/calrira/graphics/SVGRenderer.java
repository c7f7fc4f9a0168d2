package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.expr.Environment;
import calrira.expr.ParseException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.interval.SmallInteger;
import calrira.text.HtmlUtils;
import calrira.units.Quantity;
import calrira.units.Quantity2;
import calrira.units.Scalar;
import calrira.units.UnitMath2;

import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * A GraphicsView that renders to SVG (Scalable Vector Graphics).  It can either write to a
 * file or a stream.
 *
 * The renderer:
 *  <ul>
 *   <li> does not write the background color
 *   <li> does not support PixelImage objects, and writes to stderr instead
 *  </ul>
 */
public class SVGRenderer extends AbstractGraphicsView {
    /**
     * The environment at the time the renderer was created.
     */
    private Environment environment;

	/**
	 * The resolution (actually resolution length) of the device we are rendering to, such as points
	 * per inch for a printer or screen.
     */
	private Quantity2 deviceResolution;
    /**
     * The bounding box of this renderer, (0,0)-(width,height).
     */
    private BoundingBox rendererBoundingBox;

    /**
     * A very small length applied to all coordinates before they are formatted.
     */
    private static final Scalar EPSILON = Scalar.ofDouble( 1e-6 );


    /**
     * True if transparency (alpha) is implemented, false if we should pre-multiply the alpha in its place.
     */
    private boolean transparencyEnabled;

    /**
     * The width of the drawable area in the renderer, in width UnitInfo.length units.
     */
    private Quantity2 width;
    /**
     * The height of the drawable area in the renderer, in height UnitInfo.length units.
     */
    private Quantity2 height;
    /**
     * The scale [viewBox units / inch], or null if the height is not a length.
     */
    private Quantity2 yScale;
    /**
     * The scale [viewBox units / inch], or null if the width is not a length.
     */
    private Quantity2 xScale;

    /**
     * The output of this renderer.  Currently a File, Stream, or null.
     */
    private Object output ;

    /**
     * The current color.
     */
    private ColorValue color;
    /**
     * The current background color.
     */
    private ColorValue backgroundColor;

    private String fontFamily;
    private Quantity2 fontSize;
    private int fontStyle;
    private Quantity2 strokeWidth;

    /**
     * For output streams, the PrintWriter to print to.  Only used when rendering.
     */
    private PrintWriter writer;

    /**
     * Whenever width or height is a length, the viewBox has 96 user units per inch, as many as
     * SVG reads into the "in" lengths of lines, rectangles, ellipses and text, so polygons and
     * paths are drawn at the same scale. For example, a width of 5 in gives a viewBox width of
     * 480, and a coordinate of 2.5 in is written as 240.
     */
    private static final int VIEWBOX_UNITS_PER_INCH = 96;
    private static final Quantity2 SVG_SCALE_UNIT = Scalar.of(VIEWBOX_UNITS_PER_INCH);


	/**
	 * The spec's start and end become width and height, value is the output target, and enabled is
	 * the transparency flag.
	 */
	public SVGRenderer( Environment env, LabeledValue spec ) throws ParseException {
		this( env, spec.start, spec.end, spec.value, spec.label, spec.enabled );
	}

    /**
     * Create an SVGRenderer with the specified width and height.
     * @param env The current environment.  This is used for output.
     * @param width The width of the renderer, in <code>length</code> UnitInfo.
     * @param height The height of the renderer, in <code>length</code> UnitInfo.
     * @param outputObj The place where the renderer's output will be written.
     *        May be either a <code>File</code> or an <code>OutputStream</code>.
     * @param label The label (not used).
     * @param transparencyEnabled True if transparency (alpha) is implemented.
     */
    private SVGRenderer( Environment env, Quantity2 width, Quantity2 height, Object outputObj,
                         String label, boolean transparencyEnabled )
        throws ParseException
    {
        this.environment = env;
        this.transparencyEnabled = transparencyEnabled;
        this.width = width;
        this.height = height;
        this.fontFamily = null;
        this.fontSize = null;
        this.fontStyle = Font.PLAIN;
        // Null means no stroke-width attribute is written until setLineWidth is called.
        strokeWidth = null; // undefined at start

        // Set the bounding box from (0,0) to (width,height); errors leave it unset.
        try {
            // The origin takes each side's unit so the box corners conform with width and height.
            // If construction fails, the bounding box stays null.
            Quantity x1 = new Quantity( SmallInteger.ZERO, this.width.getUnit() );
            Quantity y1 = new Quantity( SmallInteger.ZERO, this.height.getUnit() );
            rendererBoundingBox = new BoundingBox( x1, y1,
                                                   this.width, this.height );
        } catch( ConformanceException e ) {}
        catch( NumericException e) {}
        catch( IntervalOverlapException e) {}

        deviceResolution = GraphicsUtils.getPointsPerInch( env );


        // If we have a file, solve any relative pathname by interpreting it relative
        // to the current directory.
        if (outputObj instanceof File) {
            // The resolved path is the one checked for write permission and stored, so the check
            // and the later FileOutputStream see the same file.
            File f = GraphicsUtils.resolveImageFile( (File) outputObj );
            // Check that writing to the file is allowed.
            env.getSecurityHelper().checkWrite( f );
            // and change the output obj to this fully-resolved pathname.
            outputObj = f;
        }

        // doRender only opens a writer for a File or an OutputStream.
        this.output = outputObj;
        color = ArgbColor.BLACK;
        // The writer exists only while doRender runs, so draw calls are valid only during a
        // render.
        writer = null;
    }

    /**
     * Return the current foreground color.
     */
    public ColorValue getForegroundColor() {
        return color;
    }
    /**
     * Set the current foreground color.
     */
    public void setForegroundColor( ColorValue color ) {
        this.color = color;
    }


    /**
     * Return the background color.
     */
    public ColorValue getBackgroundColor() {
        return backgroundColor;
    }
    /**
     * Set the background color.  It is not written to the output.
     */
    public void setBackgroundColor( ColorValue backgroundColor ) {
        this.backgroundColor = backgroundColor;
        if (!transparencyEnabled) {
        }
    }


	/**
	 * Return the resolution (actually resolution length) of the device we are rendering to,
     * such as points per inch for a printer or screen.
     */
	public Quantity2 getDeviceResolution() {
		return deviceResolution;
	}

    /**
     * Returns the bounding box of this renderer.
     */
    public BoundingBox getRendererBoundingBox() {
        return rendererBoundingBox;
    }

    /**
     * Draw a line from (x1, y1) to (x2, y2).
     * @param x1 The x-component of the (virtual) start point of the line.
     * @param y1 The y-component of the (virtual) start point of the line.
     * @param x2 The x-component of the (virtual) end point of the line.
     * @param y2 The y-component of the (virtual) end point of the line.
     */
    @Override
    public void drawLine(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2) {
        final String strokeAttrs = styleAttributes( color, false, false, strokeWidth, environment );
        // Attributes from formatQuotedCoordinate are lengths in inches with an "in" suffix, not
        // the viewBox units used by polygons and paths.
        writer.println( "  <line x1=" + formatQuotedCoordinate( x1, environment )
                              + " y1=" + formatQuotedCoordinate( y1, environment )
                              + " x2=" + formatQuotedCoordinate( x2, environment )
                              + " y2=" + formatQuotedCoordinate( y2, environment )
                              + strokeAttrs + " />" );
    }

    /**
     * Draw a rectangle with its corner at (x1, y1), width x2 and height y2.
     */
    @Override
    public void drawRectangle(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2, boolean filled) {
        // x2 and y2 are written as the width and height of the rect, not as a second corner.
        final String strokeAttrs = styleAttributes( color, true, filled, strokeWidth, environment );
        writer.println( "  <rect x=" + formatQuotedCoordinate( x1, environment )
                            + " y=" + formatQuotedCoordinate( y1, environment )
                            + " width=" + formatQuotedCoordinate( x2, environment )
                            + " height=" + formatQuotedCoordinate( y2, environment )
                            + strokeAttrs + " />" );
    }

    /**
     * Draw an ellipse or circle inside the given bounding box.
     * @param x The x-component of the corner of the bounding box.
     * @param y The y-component of the corner of the bounding box.
     */
    @Override
    public void drawEllipse(Quantity2 x, Quantity2 y, Quantity2 width, Quantity2 height, boolean filled) {
        final String strokeAttrs = styleAttributes( color, true, filled, strokeWidth, environment );

        try {
            // The center is the corner plus half the size; e.g. x=1 in with width=4 in gives rx=2
            // in and cx=3 in.
            final Quantity2 rx = UnitMath2.divide( width, Scalar.TWO );
            final Quantity2 ry = UnitMath2.divide( height, Scalar.TWO );
            final Quantity2 cx = UnitMath2.add( x, rx );
            final Quantity2 cy = UnitMath2.add( y, ry );

            // All arithmetic happens before println, so a failure writes no partial element.
            writer.println( "  <ellipse cx=" + formatQuotedCoordinate( cx, environment )
                                    + " cy=" + formatQuotedCoordinate( cy, environment )
                                    + " rx=" + formatQuotedCoordinate( rx, environment )
                                    + " ry=" + formatQuotedCoordinate( ry, environment )
                                    + strokeAttrs + " />" );

        } catch( NumericException e ) {
            environment.outputln(
                    "SVGRenderer:  NumericException when writing ellipse:\n " + e );
        } catch( ConformanceException e ) {
            environment.outputln(
                    "SVGRenderer:  ConformanceException when writing ellipse:\n " + e );
        }
    }

    /**
     * Draws a list of points as a polygon or a polyline.
     * @param points The points to draw.
     * @param closed True if the shape is closed (drawn as a polygon).
     * @param filled True to fill the shape.
     */
    @Override
    public void drawShape(CalriraPointList points, boolean closed, boolean filled) {
        final String strokeAttrs = styleAttributes( color, closed, filled, strokeWidth, environment );

        // A polygon joins its last point to its first; a polyline leaves the shape open.
        final String tag = closed ? "polygon" : "polyline";

        writer.print( " <" + tag + strokeAttrs + "\n"
                + "    points=\"" );

        final int segmentCount = points.getSegmentCount();
        for ( int i = 0; i < segmentCount; i++ ) {
            final PathPoint pt = points.getSegment( i );
            // Scaled into viewBox units with no unit suffix. A coordinate that fails to format is
            // written as an empty string.
            writer.print( formatCoordinate( pt.getX(), xScale ) + ',' + formatCoordinate( pt.getY(), yScale ) + ' ' );
        }

        writer.println( "\" />" );
    }


    /**
     * Renders the specified path as a single SVG path element.
     * @param pointList The path segments to render.
     * @param filled    True to fill the path; false to merely stroke it.
     */
    @Override
    public void drawText(PointList pointList, boolean filled) {
        final String strokeAttrs = styleAttributes( color, false, filled, strokeWidth, environment );
        // The even-odd rule makes overlapping subpaths alternate between filled and unfilled.
        writer.print( " <path fill-rule=\"evenodd\" " + strokeAttrs + "\n" +
                " d=\"" );

        final int count = pointList.size();
        for ( int i = 0; i < count; i++ ) {
            try {
                final PathSegment segment = pointList.get(i);
                String segmentType = segment.getType();
                // Types are compared by identity, so a segment's type must be the same string
                // instance as these literals, as the factory's literals are. A type string built
                // at runtime falls through to the unhandled branch.
                if (segmentType == "line") {
                    final PathPoint linePoint = segment.getPoint(0);
                    writer.print( "L " + formatCoordinate( linePoint.getX(), xScale ) +
                            ' ' + formatCoordinate( linePoint.getY(), yScale ) + ' ' );
                } else if (segmentType == "moveTo") {
                    final PathPoint linePoint = segment.getPoint(0);
                    writer.print( "M " + formatCoordinate( linePoint.getX(), xScale ) +
                            ' ' + formatCoordinate( linePoint.getY(), yScale ) + ' ' );
                } else if (segmentType == "quadratic") {
                    final PathPoint controlPoint = segment.getPoint(0);
                    final PathPoint endPoint = segment.getPoint(1);

                    writer.print( "Q " + formatCoordinate( controlPoint.getX(), xScale )
                            + ' ' + formatCoordinate( controlPoint.getY(), yScale ) +
                            ' ' + formatCoordinate( endPoint.getX(), xScale )
                            + ' ' + formatCoordinate( endPoint.getY(), yScale ) + ' ' );
                } else if (segmentType == "cubic") {
                    final PathPoint controlPoint1 = segment.getPoint(0);
                    final PathPoint controlPoint2 = segment.getPoint(1);
                    final PathPoint endPoint = segment.getPoint(2);

                    writer.print( "C " + formatCoordinate( controlPoint1.getX(), xScale )
                            + ' ' + formatCoordinate( controlPoint1.getY(), yScale )
                            + ' ' + formatCoordinate( controlPoint2.getX(), xScale )
                            + ' ' + formatCoordinate( controlPoint2.getY(), yScale )
                            + ' ' + formatCoordinate( endPoint.getX(), xScale )
                            + ' ' + formatCoordinate( endPoint.getY(), yScale ) + ' ' );
                } else if (segmentType == "ellipse") {
                    // SVG Paths don't have an ellipse command.  Draw it as two arcs.
                    final PathPoint startPoint = segment.getPoint(0);
                    // There is no ellipse command in SVG path data, so the ellipse is drawn as two
                    // half arcs from the right middle to the left middle and back. For corners
                    // (0,0)-(4,2) this gives rx=2, ry=1, cy=1 and "M 4 1 A 2 1 0 0 0 0 1 A 2 1 0 0
                    // 0 4 1".
                    final PathPoint endPoint = segment.getPoint(1);
                    final Quantity2 x1 = startPoint.getX();
                    final Quantity2 y1 = startPoint.getY();
                    final Quantity2 x2 = endPoint.getX();
                    final Quantity2 y2 = endPoint.getY();
                    final Quantity2 deltaX = UnitMath2.subtract( x2, x1 );
                    final Quantity2 deltaY = UnitMath2.subtract( y2, y1 );
                    final Quantity2 rx = UnitMath2.divide( deltaX, Scalar.TWO );
                    final Quantity2 ry = UnitMath2.divide( deltaY, Scalar.TWO );
                    final Quantity2 cy = UnitMath2.divide( UnitMath2.add( y1, y2 ), Scalar.TWO );

                    writer.print(
                                 "M " + formatCoordinate( x2, xScale ) + ' ' + formatCoordinate( cy, yScale ) + ' ' +
                                         "A " + formatCoordinate( rx, xScale ) + ' ' + formatCoordinate( ry, yScale ) +
                                         " 0 0 0 " + formatCoordinate( x1, xScale ) + ' ' + formatCoordinate( cy, yScale ) +
                                         ' ' +
                                         "A " + formatCoordinate( rx, xScale ) + ' ' + formatCoordinate( ry, yScale ) + ' ' +
                                         "0 0 0 " + formatCoordinate( x2, xScale ) + ' ' + formatCoordinate( cy, yScale ) +
                                         ' ' );
                } else if (segmentType == "ellipticalArc") {
                    // Points 2 and 3 are the bounding corners and point 4 is the arc's end; points
                    // 0 and 1 are not read here.
                    final PathPoint startPoint = segment.getPoint(2);
                    final PathPoint endPoint = segment.getPoint(3);
                    final PathPoint linePoint = segment.getPoint(4);
                    final Quantity2 x1 = startPoint.getX();
                    final Quantity2 y1 = startPoint.getY();
                    final Quantity2 x2 = endPoint.getX();
                    final Quantity2 y2 = endPoint.getY();
                    final Quantity2 deltaX = UnitMath2.subtract( x2, x1 );
                    final Quantity2 deltaY = UnitMath2.subtract( y2, y1 );
                    final Quantity2 rx = UnitMath2.halve( deltaX );
                    final Quantity2 ry = UnitMath2.halve( deltaY );
                    // extraData must be an EllipseRadii; any other type throws ClassCastException,
                    // which is not caught here.
                    final EllipticalArcPathSegment.EllipseRadii radii =
                            (EllipticalArcPathSegment.EllipseRadii) segment.getExtraData();
                    int largeArc;
                    int sweep;

                    largeArc = ((Math.abs( radii.sweepAngle ) > Math.PI) ? 1 : 0);
                    sweep = (radii.sweepAngle > 0 ? 0 : 1);

                    // println puts a newline inside the d attribute; SVG path data treats it as
                    // whitespace.
                    writer.println(
                                   "A " + formatCoordinate( rx, xScale ) + ' '
                                           + formatCoordinate( ry, yScale )
                                           + " 0 " + largeArc + ' ' + sweep + ' '
                                           + formatCoordinate( linePoint.getX(), xScale ) +
                                           ' ' + formatCoordinate( linePoint.getY(), yScale ) );
                } else if (segmentType == "close") {
                    writer.print( "Z " );
                } else {
                    // Unknown types are reported and skipped, so the rest of the path still draws.
                    System.err.println( "SVGRenderer.drawGeneralPath:  Unhandled segment type " + segmentType );
                }
            } catch( ConformanceException e ) {
                // A failing segment is skipped and the loop continues, so the path element is
                // still closed below.
                System.err.println( "SVGRenderer.drawGeneralPath: ConformanceException:\n  " + e );
            } catch( NumericException e ) {
                System.err.println( "SVGRenderer.drawGeneralPath: NumericException:\n  " + e );
            }
        }
        writer.println( "\" />" );
    }

    @Override
    public void drawImage( PixelImage image, Quantity2 dx, Quantity2 dy, Quantity2 dw, Quantity2 dh ) {
        System.err.println( "SVGRenderer:  drawing bitmapped images not supported." );
    }

    /**
     * Sets the font used for the following labels.
     */
    @Override
    public void drawString( String family, int style, Quantity2 size ) {
        // Only stores the font; it takes effect in later drawLabel calls.
        this.fontFamily = family;
        this.fontStyle = style;
        this.fontSize = size;
    }
    @Override
    public void drawLabel( String labelString, Quantity2 dx, Quantity2 dy, final int horizontalPos,
                           final int verticalPos ) {
        // Labels are filled with no stroke.
        final String strokeAttrs = styleAttributes( color, true, true, strokeWidth, environment );

        // Escaped so characters such as < and & in the label cannot break the XML.
        final String htmlText = HtmlUtils.escapeHtml( labelString );
        writer.println( "  <text x=" + formatQuotedCoordinate( dx, environment )
                + " y=" + formatQuotedCoordinate( dy, environment )
                + ((fontFamily == null) ? ""
                                        : (" font-family=\"" + HtmlUtils.escapeHtml( mapFontFamily( fontFamily ) )
                                                + '"') )
                + (((fontStyle & Font.BOLD) != 0) ? " font-weight=\"bold\"" : "")
                + (((fontStyle & Font.ITALIC) != 0) ? " font-style=\"italic\"" : "")
                + ((fontSize == null) ? "" : (" font-size=" + formatQuotedCoordinate( fontSize, environment ))) +
                alignmentAttributes( horizontalPos, verticalPos ) +
                strokeAttrs + '>' + htmlText + "</text>"
        );
    }

    @Override
    public void setLineWidth(final Quantity2 lineWidth) {
        strokeWidth = lineWidth;
    }

    /**
     * Implements the SVG stroke and fill color settings.
     */
    private static String styleAttributes( ColorValue color, boolean includeRgb, boolean filled,
                                          Quantity2 strokeWidth, Environment env ) {
        String alphaAttr = "";
        // Opacity is written only when alpha is below 1, so opaque colors add no attribute.
        final double alpha = GraphicsUtils.getAlphaFraction( color );
        if (alpha < 1.0) {
            alphaAttr = " opacity=\"" + alpha + '"';
        }
        String strokeWidthAttr = "";
        if (strokeWidth != null) {
            strokeWidthAttr = " stroke-width=" + formatQuotedCoordinate( strokeWidth, env );
        }
        // Filled shapes get a fill color and no stroke; unfilled ones get no fill and a stroke
        // color. The stroke width is written in either case.
        return filled ? (" fill=" + colorToHex( color ) + " stroke=\"none\"" + alphaAttr + strokeWidthAttr)
                      : (" fill=\"none\" stroke=" + colorToHex( color ) + alphaAttr + strokeWidthAttr);
    }

    /**
     * Called when the associated drawable is modified.  Passes the notification
     * downstream and writes the SVG output.
     */
    public void drawableModified() {
        // Downstream views are notified before this renderer writes its own output.
        if(downstream != null) {
            downstream.drawableModified();
        }
        doRender();
    }

    /**
     * Do all the work necessary for rendering the picture.
     */
    private void doRender() {
        // Reset on each render so a color set during the previous render does not carry over.
        color = ArgbColor.BLACK;

        try {
            if (output instanceof File) {
                // The file is recreated on every render. UTF-8 matches the encoding declared in
                // the header.
                writer = new PrintWriter( new BufferedWriter( new OutputStreamWriter( new FileOutputStream( (File) output ),
                                                                                      "UTF-8" ) ) );
            } else if (output instanceof OutputStream) {
                // Only flushed in the finally block, so the caller's stream stays open.
                writer = new PrintWriter( new OutputStreamWriter( (OutputStream) output, "UTF-8" ) );
            }

            final Quantity2 inch = GraphicsUtils.getInch( environment );
            try {
                // A scale is set only when the size is a length, and is then 96 per inch.
                if (UnitMath2.haveSameDimensions( width, inch ))
                    xScale = UnitMath2.divide( SVG_SCALE_UNIT, inch );
                else
                    xScale = null;

                if (UnitMath2.haveSameDimensions( height, inch ))
                    yScale = UnitMath2.divide( SVG_SCALE_UNIT, inch );
                else
                    yScale = null;
            } catch( NumericException e ) {
                environment.outputln(
                        "SVGRenderer: Error when calculating scale:\n " + e );
            }
            // The order is required: the header opens the svg element, finishRendering draws the
            // upstream content into it, and the footer closes it.
            writeHeader();
            // Give the other GraphicsView a chance to render.
            finishRendering();
            writeFooter();
        } catch( IOException ie ) {
            environment.outputln(
                    "SVGRenderer.doRender:  IO error:\n  " + ie
            );
            return;
        } finally {
            // Cleared so the writer exists only during a render.
            if (writer != null) {
                if (output instanceof OutputStream) writer.flush();
                else writer.close();
            }
            writer = null;
        }
    }

    /**
     * Called when the display area of the renderer is changed.  Passes the
     * notification upstream.
     */
    public void rendererResized() {
        if(upstream != null) {
            upstream.rendererResized();
        }
    }

    /**
     * Writes the SVG header.  This is also where the viewBox is set.
     */
    private void writeHeader() {
        String viewBoxSpec = "";
        // Written if either axis is a length. An axis without a scale is then drawn with raw
        // numbers inside the same viewBox.
        if (xScale != null || yScale != null)
            viewBoxSpec = " viewBox=\"0 0 " + formatCoordinate( width, xScale ) + ' '
                          + formatCoordinate( height, yScale ) + "\"";

        writer.println( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" );
        writer.println( "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">" );
        // Width and height are written in inches, e.g. "5in", while the viewBox maps that area to
        // 96 units per inch.
        writer.println( " <svg width=" + formatQuotedCoordinate( width, environment )
                        + " height=" + formatQuotedCoordinate( height, environment )
                        + viewBoxSpec
                        + " version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\">" );
    }

    /**
     * Writes the SVG footer.
     */
    private void writeFooter() {
        writer.println( " </svg>" );
    }

    /**
     * Called when final cleanup needs to be done.
     */
    public void finishRendering() {
        // Upstream content is drawn before the parent is notified.
        if(upstream != null)
            upstream.finishRendering();

        notifyParent();
    }

    /**
     * Format the specified length value for SVG.  Lengths are written in inches.
     */
    private static String formatLength( Quantity2 n, Environment env ) {
        // Lengths are converted to inches with an "in" suffix; e.g. 2.54 cm becomes "1in". Values
        // that are not lengths are written as bare numbers. A failure yields an empty string.
        try {
            final Quantity2 inch = GraphicsUtils.getInch( env );
            String suffix;
            Quantity2 x;
            if (UnitMath2.haveSameDimensions( n, inch )) {
                x = UnitMath2.divide( n, inch );
                suffix = "in";
            } else {
                x = n;
                suffix = "";
            }
            return formatNumber( x, env ) + suffix;
        } catch( NumericException e ) {
            env.outputln(
                    "SVGRenderer:  Numeric exception when writing coordinates:\n  " + e);
            return "";
        }
    }

    /**
     * Format a coordinate for the SVG format, multiplied by the scale if it is not null.
     */
    private String formatCoordinate( Quantity2 n, Quantity2 scale ) {
        // No unit suffix, because scaled values are already in viewBox units; e.g. 2.5 in times
        // 96 per inch gives 240. With a null scale the value is formatted as is.
        try {
            Quantity2 scaledLength;
            if (scale != null) {
                scaledLength = UnitMath2.multiply( n, scale );
            } else {
                scaledLength = n;
            }
            return formatNumber( scaledLength, environment );
        } catch( NumericException e ) {
            environment.outputln(
                    "SVGRenderer:  Numeric exception when writing coordinates:\n  " + e
            );
            return "";
        }
    }

    private static String formatQuotedCoordinate( Quantity2 n, Environment env ) {
        // A null value yields an empty string, so callers check optional values such as fontSize
        // before writing the attribute name.
        if (n == null) return "";
        else return '"' + formatLength( n, env ) + '"';
    }


    /**
     * Format the specified value for SVG, applying EPSILON first.
     */
    private static String formatNumber( Quantity2 n, Environment env ) {
        try {
            Quantity2 y = UnitMath2.roundToMultiple( n, EPSILON );
            return UnitMath2.format( y, env.getOutputFormatter() );
        } catch( NumericException e ) {
            env.outputln(
                    "SVGRenderer:  Numeric exception when formatting coordinates:\n  " + e
            );
            return "";
        } catch( ConformanceException e ) {
            env.outputln(
                    "SVGRenderer:  Conformance exception when formatting coordinates:\n  " + e
            );
            return "";
        }
    }

    /**
     * Resets the renderer to defaults.
     */
    public void reset() {
    }

    private static String colorToHex(ColorValue color) {
        return "\"#" + toHexPadded( color.getRed(), 2 ) + toHexPadded( color.getGreen(), 2 )
                + toHexPadded( color.getBlue(), 2 ) + '"';
    }

    private static String toHexPadded(int i, int len) {
        // Left-pads with zeros to len digits; e.g. 10 with len 2 gives "0a". A value longer than
        // len is returned unchanged.
        String s = Integer.toHexString( i );
        if (s.length() < len) {
            StringBuffer result = new StringBuffer();
            for(int pad = len - s.length(); pad-- != 0;) {
                result.append( '0' );
            }
            result.append( s );
            return new String( result );
        } else {
            return s;
        }
    }

    /**
     * Maps Java's logical font names, in any case, to CSS generic families; any other name passes
     * through unchanged.
     */
    private String mapFontFamily(String fontName) {
        if(fontName == null) return null;
        if(fontName.equalsIgnoreCase( "SansSerif" )) return "sans-serif";
        if(fontName.equalsIgnoreCase( "Serif" )) return "serif";
        if(fontName.equalsIgnoreCase( "Monospaced" )) return "monospace";
        return fontName;
    }

    /**
     * Horizontal: 1 starts the text at the point, 2 ends it there, anything else centers it.
     * Vertical: 1 and 2 align the top and bottom edges, 3 writes no attribute, anything else centers it.
     */
    private String alignmentAttributes( int horizontalPos, int verticalPos ) {
        final StringBuffer buf = new StringBuffer();
        switch( horizontalPos ) {
            case 1: buf.append( " text-anchor=\"start\"" ); break;
            case 2: buf.append( " text-anchor=\"end\"" ); break;
            default: buf.append( " text-anchor=\"middle\"" ); break;
        }
        switch( verticalPos ) {
            case 1:
                buf.append( " alignment-baseline=\"text-before-edge\" dominant-baseline=\"text-before-edge\"" );
                break;
            case 2:
                buf.append( " alignment-baseline=\"text-after-edge\" dominant-baseline=\"text-after-edge\"" );
                break;
            case 3:
                break;
            default:
                buf.append( " alignment-baseline=\"central\" dominant-baseline=\"central\"" );
                break;
        }
        return new String( buf );
    }
}
