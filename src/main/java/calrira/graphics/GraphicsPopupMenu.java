/*
 * Attaches a right-click menu with a single Print item to a component: the constructor stores the
 * component and the renderer, then buildMenu creates the item, binds Ctrl+P to it, wires it to the
 * renderer's print method and registers the menu as the component's mouse listener.
 */
package calrira.graphics;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The graphics frame's popup menu, providing access to print, etc. features
 * from a right mouse click.
 */
public class GraphicsPopupMenu extends JPopupMenu implements MouseListener {

  private JMenuItem printItem;
  private PaintController tool;
  private Component parent;
  private final GraphicsRenderer printTarget;

  public GraphicsPopupMenu(Component c, GraphicsRenderer target) {
    super("Graphics");
    parent = c;
    printTarget = target;
    buildMenu();
  }

  private void buildMenu() {
    printItem = new JMenuItem("Print...", KeyEvent.VK_P);
    printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
    printItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        printTarget.print();
      }
    });
    add(printItem);
    parent.addMouseListener(this);
  }

  public void mousePressed(MouseEvent evt) {
    maybeShowPopup(evt);
  }

  public void mouseReleased(MouseEvent evt) {
    maybeShowPopup(evt);
  }

  // Ignore these methods
  public void mouseClicked(MouseEvent evt) { }

  public void mouseEntered(MouseEvent evt) { }

  public void mouseExited(MouseEvent evt) { }

  private void maybeShowPopup(MouseEvent evt) {
    // Both press and release are checked because which of them counts as the popup trigger differs
    // between platforms; the menu opens at the mouse position inside the component that received
    // the event.
    if (evt.isPopupTrigger()) {
      show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }
}
