/*
 * Maps renderer names to ExpressionBuilder factories and builds GraphicsRenderer chains from them
 * on request. Built-in builders are added lazily on the first named lookup, and only for platforms
 * that GraphicsUtils reports as available; the image and deferred-window builders are always
 * added. Builders read the registry's default size and filled flag through the GraphicsContext
 * interface. Several of them hand a window, printer or image renderer to a
 * ScalingTranslatingGraphicsView and return that view instead. createGraphicsView binds the built
 * renderer to a PaintController and tells it the drawable changed; getObject uses whichever
 * default name was set most recently.
 */
package calrira.graphics;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class RendererRegistry implements GraphicsContext {
    /**
     * Name-to-builder table, created by the first putObject; registerDefaults always calls
     * putObject before any lookup reads the table.
     */
    private Hashtable renderers=null;
    private String defaultName;
    /**
     * Set only after every built-in builder is in the table, so the lazy registration runs once.
     */
    private boolean registered=false;
    /**
     * Default client size in pixels, used by the window builders when the options give no width or
     * height.
     */
    private int width=400, height=300;
    /**
     * Returned by isFilled and copied into each window builder's BoxOptions.filled, overriding any
     * value the caller set.
     */
    private boolean resizable=false;
    
    public RendererRegistry(String defaultName) {
        // Set the default name for the rendering target type
        this.defaultName = defaultName;
    }

    public void setSize2(int width, int height) {
    	this.width = width;
    	this.height = height;
    }
    public int getWidth() {
    	return width;
    }
    public int getHeight() {
    	return height;
    }
    public void setFilled(boolean resizable) {
    	this.resizable = resizable;
    }
    public boolean isFilled() {
    	return resizable;
    }
    
	// Sets the default renderer name.
	public void removeObject(String name) {
		// Nothing is removed from the table; the name only becomes the key that getObject looks up
		// next, and it stays until replaced.
		defaultName = name;
	}
	
	/**
	 * Runs under the registry lock, so concurrent first lookups wait instead of registering twice;
	 * putObject takes the same lock, which this thread can re-enter. Built-in names overwrite any
	 * builder that a caller put under the same name before the first lookup.
	 */
	private synchronized void registerDefaults() {
        if (registered)
            return;
        
        if (GraphicsUtils.isFrameAvailable()) {
            putObject(
                      "CanvasFrame",
                      new ExpressionBuilder() {
                              public GraphicsRenderer build(Environment environment, String name, Object options, GraphicsContext registry) throws ParseException {
                                  environment.getSecurityHelper().checkOpenGraphicsWindow();
                                  
                                  // The registry's default size is the starting point; BoxOptions
                                  // width and height replace it only where they are non-null.
                                  int widthX = registry.getWidth();
                                  int heightY = registry.getHeight();
                                  
                                  BoxOptions bo;
                                  // The registry's filled flag is always written into the options,
                                  // so a caller's value is overwritten; options that are not
                                  // BoxOptions are ignored and fresh defaults are used.
                                  if (options instanceof BoxOptions) {
                                	  bo = (BoxOptions) options;
                                	  bo.filled=registry.isFilled();
                                	  if (bo.width != null) {
                                		  widthX = bo.width;
                                	  }
                                	  if (bo.height != null) {
                                		  heightY = bo.height;
                                	  }
                                  }
                                  else {
                                	  bo = new BoxOptions();
                                	  bo.filled=registry.isFilled();
                                  }
                                  CanvasWindow w = CanvasWindow.createWindow(environment, name, bo);
                                  
                                  // The frame is shown before its insets are read, since AWT
                                  // reports frame insets only once the frame is displayable.
                                  w.getFrame().show();
                                  
                                  // Calculate the frame's border and button widths so we can set
                                  // the client area properly.
                                  if (bo.wrapped) {
	                                  // Growing the outer size by the border widths keeps the
	                                  // client area at the requested size: 400 by 300 with 8-pixel
	                                  // sides, a 31-pixel top and an 8-pixel bottom becomes 416 by
	                                  // 339.
	                                  Insets insets = w.getFrame().getInsets();
	                                  widthX += insets.left + insets.right;
	                                  heightY += insets.top + insets.bottom;
                                  }
                                  
                                  // The clamp runs after the insets are added and caps an
                                  // oversized side at 95% of the screen, truncated: a 1500-pixel
                                  // width on a 1366-pixel screen becomes 1297.
                                  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                  if (screenSize.width < widthX) {
                                	  widthX = (int)(screenSize.width * .95);
                                  }
                                  if (screenSize.height < heightY) {
                                	  heightY = (int)(screenSize.height * .95);
                                  }
                                  
                                  // Resizing, then showing again and raising the frame brings it
                                  // to the front at its final size; this builder returns the
                                  // window's own renderer with no scaling view.
                                  w.getFrame().setSize(widthX,heightY);
                                  w.getFrame().show();
                                  w.getFrame().toFront();
                                  return w.getRenderer();
                              }
                          });
        }

        // Same sizing steps as CanvasFrame; only the returned view differs.
        if (GraphicsUtils.isFrameAvailable()) {
            putObject(
                      "ScalingTranslatingCanvasFrame",
                      new ExpressionBuilder() {
                              public GraphicsRenderer build(Environment environment, String name, Object options, GraphicsContext registry) throws ParseException {
                                  environment.getSecurityHelper().checkOpenGraphicsWindow();
                                  
                                  int widthX = registry.getWidth();
                                  int heightY = registry.getHeight();
                                  
                                  BoxOptions bo;
                                  if (options instanceof BoxOptions) {
                                	  bo = (BoxOptions) options;
                                	  bo.filled=registry.isFilled();
                                	  if (bo.width != null) {
                                		  widthX = bo.width;
                                	  }
                                	  if (bo.height != null) {
                                		  heightY = bo.height;
                                	  }
                                  }
                                  else {
                                	  bo = new BoxOptions();
                                	  bo.filled=registry.isFilled();
                                  }
                                  CanvasWindow w = CanvasWindow.createWindow(environment, name, bo);
                                  
                                  w.getFrame().show();
                                  
                                  // Calculate the frame's border and button widths so we can set
                                  // the client area properly.
                                  if (bo.wrapped) {
	                                  Insets insets = w.getFrame().getInsets();
	                                  widthX += insets.left + insets.right;
	                                  heightY += insets.top + insets.bottom;
                                  }
                                  
                                  // Get screen size.
                                  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                  if (screenSize.width < widthX) {
                                	  widthX = (int)(screenSize.width * .95);
                                  }
                                  if (screenSize.height < heightY) {
                                	  heightY = (int)(screenSize.height * .95);
                                  }
                                  
                                  w.getFrame().setSize(widthX, heightY);

                                  // Construct a chain between this CanvasFrame view and the
                                  // scaling and translating graphics view.
                                  AbstractGraphicsView shell = new ScalingTranslatingGraphicsView(environment, bo.margin);
                                  shell.render(w.getRenderer());
                                  w.getFrame().show();
                                  w.getFrame().toFront();
                                  return shell;
                              }
                          });
        }

        // Uses the Swing-based RenderWindow instead of CanvasWindow but otherwise follows the
        // ScalingTranslatingCanvasFrame steps, including the 95% screen clamp.
        if (GraphicsUtils.isSwingFrameAvailable()) {
            putObject(
                      "ScalingTranslatingJComponentFrame",
                      new ExpressionBuilder() {
                              public GraphicsRenderer build(Environment environment, String name, Object options, GraphicsContext registry) throws ParseException {
                                  environment.getSecurityHelper().checkOpenGraphicsWindow();
                                  
                                  int widthX = registry.getWidth();
                                  int heightY = registry.getHeight();
                                  
                                  BoxOptions bo;
                                  if (options instanceof BoxOptions) {
                                	  bo = (BoxOptions) options;
                                	  bo.filled=registry.isFilled();
                                	  if (bo.width != null) {
                                		  widthX = bo.width;
                                	  }
                                	  if (bo.height != null) {
                                		  heightY = bo.height;
                                	  }
                                  }
                                  else {
                                	  bo = new BoxOptions();
                                	  bo.filled=registry.isFilled();
                                  }
                                  RenderWindow w = RenderWindow.createWindow(environment, name, bo);
                                  
                                  w.getFrame().show();
                                  
                                  // Calculate the frame's border and button widths so we can set
                                  // the client area properly.
                                  if (bo.wrapped) {
	                                  Insets insets = w.getFrame().getInsets();
	                                  widthX += insets.left + insets.right;
	                                  heightY += insets.top + insets.bottom;
                                  }

                                  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                  if (screenSize.width < widthX) {
                                	  widthX = (int)(screenSize.width * .95);
                                  }
                                  if (screenSize.height < heightY) {
                                	  heightY = (int)(screenSize.height * .95);
                                  }
                                  
                                  w.getFrame().setSize(widthX, heightY);


                                  // Construct a chain between this RenderWindow view and the
                                  // scaling and translating graphics view.
                                  AbstractGraphicsView shell = new ScalingTranslatingGraphicsView(environment, bo.margin);


                                  shell.render(w.getRenderer());


                                  w.getFrame().show();
                                  w.getFrame().toFront();
                                  return shell;
                              }
                          });
        }

        // Needs only the print permission; the options and the registry size are not used, and the
        // printing view is handed to a scaling view built without a margin argument.
        if (GraphicsUtils.isPrintableAvailable()) {
            putObject(
                      "ScalingTranslatingPrinter",
                      new ExpressionBuilder() {
                              public GraphicsRenderer build(Environment environment, String name, Object options, GraphicsContext registry) throws ParseException {
                                  environment.getSecurityHelper().checkPrint();
                                  AbstractGraphicsView shell = new ScalingTranslatingGraphicsView(environment);
                                  shell.render(new PrintingGraphicsView(environment));
                                  return shell;
                              }
                          });
        }

        if (GraphicsUtils.isPrintableAvailable()) {
            putObject(
                      "TilingPrinter",
                      new ExpressionBuilder() {
                              public GraphicsRenderer build(Environment environment, String name, Object options, GraphicsContext registry) throws ParseException {
                                  environment.getSecurityHelper().checkPrint();
                                  AbstractGraphicsView shell = null;
                                  // Only a Point2 option is accepted, and its h and v go to
                                  // TilingPrintView; any other option yields null after the print
                                  // check, which createGraphicsView turns into a null controller.
                                  if (options instanceof Point2) {
                                      Point2 tiling = (Point2) options;
                                      shell = new ScalingTranslatingGraphicsView(environment);
                                      shell.render(new TilingPrintView(environment, tiling.h,
                                                                       tiling.v));
                                  }
                                  return shell;
                              }
                          });
        }
        
        putObject(
                  "ImageRenderer",
                  new ExpressionBuilder() {
                          public GraphicsRenderer build(Environment environment, String name, Object options, GraphicsContext registry) throws ParseException {
                              AbstractGraphicsView shell = null;
                              
                              // Only LabeledValue options build anything; other options return
                              // null without a write check. A File value is write-checked before
                              // any renderer is tried.
                              if (options instanceof LabeledValue) {
                                  LabeledValue v = (LabeledValue) options;
                                  if (v.value instanceof File)
                                      environment.getSecurityHelper().checkWrite((File) v.value);
                                  
                                  GraphicsRenderer base = null;

                                  shell = new ScalingTranslatingGraphicsView(environment, v.step);

                                  // First, give the other image writers a first crack.
                                  base = ImageFormats.write(environment, name, options, registry);
                                  
                                  // The ImageIO and Android paths run only when ImageFormats,
                                  // given the unchanged options, produced no renderer.
                                  if (base == null) {
                                      if (GraphicsUtils.isImageIOAvailable()) {
                                          try {
                                              // The class is loaded by name and its constructor
                                              // called reflectively with the environment and v.
                                              // getConstructor matches parameter types exactly, so
                                              // it finds that constructor only when v's runtime
                                              // class is LabeledValue itself. Any failure,
                                              // including a write check thrown from the
                                              // constructor and wrapped by reflection, is
                                              // swallowed and leaves base null.
                                              Class ircThing = Class.forName("calrira.graphics.ImageRendererGraphicsView");
                                              if (ircThing != null) {
                                                  Constructor ircConstructor = ircThing.getConstructor(new Class[] {environmentClass == null ? (environmentClass = loadClass("calrira.expr.Environment")) : environmentClass, v.getClass()});
                                                  
                                                  base = (GraphicsRenderer) ircConstructor.newInstance(new Object[] {environment, v});
                                              }
                                          } catch (Exception e) {
                                              // The Java image renderer is not available; continue with
                                              // the other renderers.
                                          }
                                      }

                                      // Android
                                      if (GraphicsUtils.isAndroidBitmapAvailable()) {
                                          try {
                                              // The Android renderer is built with the same
                                              // constructor signature, and its getGraphicsView
                                              // result, not the renderer object itself, becomes
                                              // base; failures are swallowed the same way.
                                              Class ircThing = Class.forName("calrira.android.AndroidImageRenderer");
                                              if (ircThing != null) {
                                                  Constructor ircConstructor = ircThing.getConstructor(new Class[] {environmentClass == null ? (environmentClass = loadClass("calrira.expr.Environment")) : environmentClass, v.getClass()});

                                                  Object renderer = ircConstructor.newInstance(new Object[] {environment, v});
                                                  Method getGraphicsViewMethod = ircThing.getMethod("getGraphicsView");

                                                  base = (GraphicsRenderer) getGraphicsViewMethod.invoke(renderer);
                                              }
                                          } catch (Exception e) {
                                              // The Android image renderer is not available.
                                          }
                                      }
                                  }

                                  // When every path fails, the scaling view built above is
                                  // discarded and null is returned after a message; otherwise base
                                  // is handed to it through render.
                                  if (base == null) {
                                      environment.outputln("Could not construct suitable image renderer.");
                                      return null;
                                  }

                                  shell.render(base);
                              }
                              return shell;
                          }
                      });

        
        putObject(
                  "DeferredWindow",
                  new ExpressionBuilder() {
                          public GraphicsRenderer build(Environment environment, String name, Object options, GraphicsContext registry) throws ParseException {
                              environment.getSecurityHelper().checkOpenGraphicsWindow();
                              // Class.forName throws ClassNotFoundException when JFrame is absent,
                              // which lands in the catch below and falls through to the AWT frame.
                              try {
                                  // If Swing is present, use the
                                  // ScalingTranslatingJComponentFrame format.  Otherwise,
                                  // use the AWT-only ScalingTranslatingCanvasFrame format.

                                  Class guiKludgeClass = Class.forName("javax.swing.JFrame");
                                  // With Swing present, the default name is switched to the Swing
                                  // frame builder and the build goes through getObject with the
                                  // same name and options. The default stays switched, so later
                                  // default lookups go straight to that frame builder. Any
                                  // exception from that build, a ParseException included, is
                                  // caught below and the AWT frame is tried instead.
                                  if (guiKludgeClass != null) {
                                      // JFrame is present (using reflection, since it's
                                      // not always present.)
                                      registry.removeObject("ScalingTranslatingJComponentFrame");
                                      return registry.getObject(environment, name, options);
                                  }
                              } catch (Exception e) {
                                  // JFrame is not present
                              }

                              // Swing not present (or present but failed.) 
                              // Default to our old standby
                              registry.removeObject("ScalingTranslatingCanvasFrame");
                              // Without Swing, the AWT frame builder becomes the default in the
                              // same lasting way.
                              return registry.getObject(environment, name, options);
                          }
                      });
        
        registered = true;
    }
    
	/**
	 * A null name or builder makes Hashtable.put throw NullPointerException; a builder already
	 * stored under the name is replaced.
	 */
	public synchronized void putObject(String name, ExpressionBuilder builder) {
        if (renderers == null)
            renderers = new Hashtable();
        
        renderers.put(name, builder);
	}

	public GraphicsRenderer getObject(Environment environment, String name, Object options) throws ParseException {
        return getNamedObject(defaultName, environment, name, options);
	}

	/**
	 * Registers the built-ins on first use. An unknown rendererName gives null, and a null one
	 * makes Hashtable.get throw NullPointerException. The drawing name and options go unchanged to
	 * the builder, which also receives this registry as its context.
	 */
	public GraphicsRenderer getNamedObject(String rendererName, Environment environment, String name, Object options) throws ParseException {
        if (!registered)
            registerDefaults();

        GraphicsRenderer framemaker = null;
        
        ExpressionBuilder builder = (ExpressionBuilder) renderers.get(rendererName);
        if (builder != null)
            framemaker = builder.build(environment, name, options, this);
        
        return framemaker;
	}

    /**
     * Build a PaintController that uses the default renderer attached to a
     * graphics node.
     * @param drawable the drawing object
     * @param environment the calling environment
     * @param name an optional name for the drawing
     * @param options options for the frame (minimum width, etc.)
     * @return the new PaintController
     */
	public PaintController createDefaultGraphicsView(Drawable drawable, Environment environment, String name, Object options) throws ParseException {
		return createGraphicsView(defaultName, drawable, environment, name, options);
	}
    
    /**
     * Build a PaintController that uses the renderer matching the indicated name
     * attached to a graphics node.
     * @param rendererName the name of the renderer to use, such as "CanvasFrame",
     * "ScalingTranslatingPrinter", or "ImageRenderer".
     * @param drawable the drawing object
     * @param environment the calling environment
     * @param name an optional name for the drawing
     * @param options options for the frame (minimum width, etc.)
     * @return the new PaintController
     */
    public PaintController createGraphicsView(String rendererName, Drawable drawable, Environment environment, String name, Object options) throws ParseException {
		// A null renderer, as from an unknown name or rejected options, ends here with no
		// controller.
		GraphicsRenderer g = getNamedObject(rendererName, environment, name, options);
        if (g == null)
            return null;

        // Build the renderer, bind it to the drawing, and bind the
        // state to the renderer.
        PaintController bind = new PaintController(drawable, g, environment);
        
        // The same controller serves as both the renderer's transform and its render state, and
        // drawableModified is sent only after both are set.
        g.setTransform(bind);
        g.setRenderState(bind);

        // Now, notify the renderer that the drawable has changed.
        g.drawableModified();
    
        return bind;
    }
    
    /**
     * Cache for the Environment class object, filled lazily by the reflective lookups in the
     * ImageRenderer builder. loadClass rethrows a missing class as NoClassDefFoundError, an Error
     * that escapes the builder's catch of Exception.
     */
    static Class environmentClass;
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
