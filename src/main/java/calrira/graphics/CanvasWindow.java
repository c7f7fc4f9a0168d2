/*
 * Wraps an AWT Canvas whose paint callback hands its Graphics to a ComponentGraphicsView and asks
 * it to finish rendering. The window registers itself as that renderer's background listener, so a
 * background colour change also reaches the frame when createWindow has made one.
 */
package calrira.graphics;

import calrira.expr.Environment;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CanvasWindow implements BackgroundListener {
  private Canvas canvas;
  ComponentGraphicsView renderer;
  Frame frame;
  
  public CanvasWindow(final Environment env) {
    // The paint override reads the renderer field, which the constructor assigns right after
    // creating the canvas.
    canvas = new Canvas() {
      public void paint(Graphics g) {
        renderer.setGraphics(g);
        renderer.finishRendering();
      }
    };

    renderer = new ComponentGraphicsView(canvas, env);
    renderer.setBackgroundListener(this);
    frame = null;
  }

  public void setBackgroundColor2(ColorValue c) {
      renderer.setBackgroundColor2(c);
      
      // frame stays null for a window built with the constructor alone; only createWindow sets it.
      if (frame != null)
      {
    	  frame.setBackground(new Color(c.getArgb(), true));
      }
  }
  
  public Canvas getCanvas() {
    return canvas;
  }

  public GraphicsRenderer getRenderer() {
    return renderer;
  }

  public Frame getFrame() {
	  return frame;
  }

    // Creates a frame holding the canvas, optionally with a Close button.
    public static CanvasWindow createWindow(final Environment env,
    										String title,
    										BoxOptions boxOptions)
    {
	final CanvasWindow window = new CanvasWindow(env);
	// Sets the frame field directly, filling the slot the constructor left null.
	window.frame = new Frame(title);

	window.frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    window.frame.dispose();
		}
		});
	window.frame.add(window.getCanvas(), "Center");
	// The Close button is added only when boxOptions.filled is true, and boxOptions is
	// dereferenced here, so it cannot be null.
	if (boxOptions.filled)
	{
		Button b = new Button("Close");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				window.frame.hide();
				window.frame.dispose();
			}
		});
  		window.frame.add(b, "South");
	}

	return window;
    }
}
