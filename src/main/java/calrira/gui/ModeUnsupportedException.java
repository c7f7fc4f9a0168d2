/*
 * Checked, so a view that refuses a mode must declare it; it carries an optional message and no
 * other state.
 */
package calrira.gui;

/**
 * Thrown by an InteractiveView to refuse a change to a mode it does not
 * support. The controller then keeps its current mode.
 */
public class ModeUnsupportedException extends Exception {

   public ModeUnsupportedException() {
      super();
   }

   public ModeUnsupportedException(String message) {
      super(message);
   }
}
