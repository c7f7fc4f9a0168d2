/*
 * Builds a Swing drawing surface, a JPanel whose paintComponent hands each new Graphics to a
 * ComponentGraphicsView and then lets it render. The window is the view's background listener, so
 * background changes can also recolor an enclosing frame. The constructor makes only the panel and
 * renderer. createWindow adds the JFrame, and windows made without it keep frame null.
 */
package calrira.graphics;

import calrira.expr.Environment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The Swing twin of CanvasWindow: a JFrame holding a panel that the graphics are drawn on.  A
 * right click on the panel opens the GraphicsPopupMenu, which prints the graphics.
 */
public class RenderWindow implements BackgroundListener {
  private JPanel panel;
  ComponentGraphicsView renderer;
  JFrame frame;

  public RenderWindow(final Environment env) {
    // As in CanvasWindow, each repaint hands the new Graphics to the renderer before redrawing.
    // The panel clears itself to its background color first.
    panel = new JPanel() {
      protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        renderer.setGraphics(g);
        renderer.finishRendering();
      }
    };

    renderer = new ComponentGraphicsView(panel, env);
    // Registering this window as background listener lets background color changes reach
    // setBackgroundColor2 below.
    renderer.setBackgroundListener(this);
    new GraphicsPopupMenu(panel, renderer);
    frame = null;
  }

  public void setBackgroundColor2(ColorValue c) {
      renderer.setBackgroundColor2(c);

      // frame is null for windows built with this constructor alone, and then only the renderer
      // gets the new color.
      if (frame != null)
      {
    	  // The ARGB int keeps its alpha because the Color constructor is told hasalpha is true.
    	  frame.getContentPane().setBackground(new Color(c.getArgb(), true));
      }
  }

  public JPanel getPanel() {
    return panel;
  }

  public GraphicsRenderer getRenderer() {
    return renderer;
  }

  public JFrame getFrame() {
	  return frame;
  }

    // Creates a frame holding the panel, optionally with a Close button.
    public static RenderWindow createWindow(final Environment env,
    										String title,
    										BoxOptions boxOptions)
    {
	final RenderWindow window = new RenderWindow(env);
	// The frame is assigned straight onto the new window, so only windows made here have one. It
	// is neither sized nor made visible here, which is left to the caller.
	window.frame = new JFrame(title);

	// Closing the window disposes of it, as the Close button does.
	window.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	window.frame.getContentPane().add(window.getPanel(), BorderLayout.CENTER);
	// The Close button is added only when boxOptions.filled is set.
	if (boxOptions.filled)
	{
		JButton b = new JButton("Close");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				window.frame.setVisible(false);
				window.frame.dispose();
			}
		});
		window.frame.getContentPane().add(b, BorderLayout.SOUTH);
	}

	return window;
    }
}
