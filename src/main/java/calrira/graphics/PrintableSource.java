package calrira.graphics;

/**
 * The listener of a view chain: it can print the model it holds, is told when the view changes,
 * and can be asked to redraw.
 */
public interface PrintableSource extends Refreshable {
   /**
    * Prints the model through a printer view.
    */
   public void print();

   /**
    * Called by a view when its state has changed, for example after a reset.
    */
   public void viewChanged();
}
