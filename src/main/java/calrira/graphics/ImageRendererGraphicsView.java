/*
 * Draws into an in-memory BufferedImage through the inherited AWT graphics view, and encodes the
 * whole image with ImageIO each time the drawable changes. The constructor fixes the pixel size,
 * format and transparency, creates the image and hands its Graphics to setGraphics. For opaque
 * images it also paints the background. drawableModified notifies the downstream view first, then
 * runs finishRendering and writes the image to the output object. Encoding and stream errors are
 * reported through the environment rather than thrown.
 */
package calrira.graphics;

import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.expr.Environment;
import calrira.expr.ParseException;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

public class ImageRendererGraphicsView extends AWTGraphicsView {
    // Stuff for the ImageIO rendering pipe.

    /**
     * The resolution in points per inch.
     */
    private Quantity2 deviceResolution;

    /**
     * The renderer's coordinate space.  In this graphics-view this is
     * defined as { (0,0) to (width,height) }.
     */
    private BoundingBox rendererBoundingBox;
    
    /**
     * Backing raster whose size is fixed in the constructor; the renderer bounding box and every
     * background fill use the same width and height.
     */
    private BufferedImage image;

    /**
     * The file format.  This should be a valid format name such as "png".
     */
    private String format;

    private boolean transparent;

	/**
	 * Target passed to ImageIO.createImageOutputStream on every write, such as a File; a type that
	 * no ImageIO stream provider accepts yields a null stream and a message.
	 */
	private Object output;
	
	private Environment environment;

	private int width;
	private int height;

    /**
     * Unpacks the labeled value: start and end give the pixel width and height, value is the
     * output, label the format name and enabled the transparency flag; after construction a File
     * output must also pass the environment's write check.
     */
    public ImageRendererGraphicsView(Environment environment, LabeledValue v) throws ParseException {
        this( environment, v.start, v.end, v.value, v.label, v.enabled );
        if (v.value instanceof File)
            environment.getSecurityHelper().checkWrite((File) v.value);
    }
    
    private  ImageRendererGraphicsView(Environment environment,
			Quantity2 start, Quantity2 end, Object output2,
			String label, boolean enabled) {

		this.environment = environment;
    	this.transparent = enabled;

    	// If either dimension is not an integer both fall back, so start 800 with end 2.5 gives
    	// 640 by 480, not 800 by 480.
    	try {
			width = UnitMath2.toInt(start);
			height = UnitMath2.toInt(end);
		} catch (NotAnIntegerException e) {
			environment.outputln("ImageRenderer:  Invalid dimensions passed in.  Defaulting.");
			width = 640;
			height = 480;
		}

        try { 
            this.rendererBoundingBox = new BoundingBox(0,0,width, height);
        } catch (ConformanceException | NumericException | IntervalOverlapException e) {
        	// The bounding box is left unset.
        }
        
        this.deviceResolution = GraphicsUtils.getPointsPerInch(environment);

		this.output = output2;

        this.format = label;
        if (format == null)
            format = GraphicsUtils.getImageFileExtension(output2, environment);

        
        // ARGB pixels start fully transparent, so no background is painted; RGB pixels start black
        // and are filled below.
        if (transparent)
        	image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        else
        	image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        
        Graphics g = image.getGraphics();
        setGraphics(g);

        // Now, set the background color.
        if (!transparent) {
        	Color origColor = g.getColor();
        	ColorValue bg = getBackgroundColor();
        	Color c = null;
        	// With no background color configured the image is filled white; otherwise the color's
        	// alpha is kept.
        	if (bg == null)
        		c = Color.white;
        	else
        		c = new Color(bg.getArgb(), true);
        		
        	g.setColor(c);
        	g.fillRect(0,0,width,height);
        	g.setColor(origColor);
        }
    }

    public void setBackgroundColor(ColorValue c) {
    	super.setBackgroundColor(c);
    	
        // Repaints the whole image, covering anything drawn before this call, then restores the
        // previous drawing color; for opaque images c must not be null.
        if (!transparent) {
			Color origColor = graphics.getColor();
            graphics.setColor(new Color(c.getArgb(), true));
        	graphics.fillRect(0,0,width,height);
        	graphics.setColor(origColor);
        }
    }
    
    public Quantity2 getDeviceResolution() {
        return deviceResolution;
    }

    public BoundingBox getRendererBoundingBox() {
        return rendererBoundingBox;
    }

    public void drawableModified() {
        if (downstream != null) {
            downstream.drawableModified();
        }
        render();
    }

    private void render() {
        // Java's image writing happens here

        Object ourOutput = output;

        graphics.setColor(Color.black);
		finishRendering();

		ImageOutputStream ios = null;
		
       	try {
			// ImageIO returns a null stream when no provider accepts the output's type, and write
			// returns false when no writer handles the format; both are reported, not thrown.
			ios = ImageIO.createImageOutputStream(ourOutput);
			if (ios == null) {
				environment.outputln("ImageRenderer: Got null output stream.");
			} else {
				if (!ImageIO.write(image, format, ios))
					environment.outputln("ImageRenderer: No image writer for format " + format + ".");
			}
		} catch (IOException e) {
            environment.outputln("ImageRendererGraphicsView.doRender:  IO error:\n  "
                          + e);
		} finally {
			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
                environment.outputln("ImageRendererGraphicsView.doRender:  IO error on close:\n  "
	                          + e);
			}
		}
    }

    public void rendererResized() {
        if (upstream != null)
            upstream.rendererResized();
    }
    
}
