package calrira.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A class which displays a specified message in an OK/Cancel dialog.
 * It attempts to lay itself out centered in the parent window.
 *
 */

public class ConfirmDialog extends Dialog {
   private Label messageLabel;
   private Button okButton, cancelButton;
   public static final int CANCEL = 0;
   public static final int OK = 1;

   /**
    * Holds the last button pressed; it starts as CANCEL and is read after the dialog closes.
    */
   private int result = CANCEL;  // Which button was last chosen


   public ConfirmDialog(Frame frame) {
      // Modal, so setVisible(true) in confirm returns only after a button hides the dialog.
      super(frame, true);  // true == modal
      buildUi();
   }



   private void buildUi() {
      messageLabel = new Label();
      messageLabel.setAlignment(Label.CENTER);

      okButton = new Button("OK");
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            result = OK;
            setVisible(false);
         }
      }
      );

      cancelButton = new Button("Cancel");
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            result = CANCEL;
            setVisible(false);
         }
      }
      );


      add(messageLabel, BorderLayout.CENTER);
      Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      add(buttonPanel, BorderLayout.SOUTH);
   }



   /**
    * Asks the user for confirmation.  If the user chooses OK, this
    * method returns OK.  If the user chooses Cancel, this method
    * returns CANCEL.
    *
    * @param message a short message to show the user.
    * @param dialogTitle a short string to show in the title of the
    *        dialog box, if available.
    * @return OK if the user chooses OK, CANCEL if the user chooses cancel.
    */
   public int confirm(String message, String dialogTitle) {
      messageLabel.setText(message);
      setTitle(dialogTitle);
      // Packs before measuring, so getSize returns the size for this message.
      pack();

      Component parent = getParent();
      Point parentLoc = parent.getLocationOnScreen();
      Dimension parentSize = parent.getSize();

      Dimension dialogSize = getSize();

      // For example, with an 800x600 parent and a 300x100 dialog, the offset is (250, 250).
      setLocation(parentLoc.x + (parentSize.width - dialogSize.width)/2,
                   parentLoc.y + (parentSize.height - dialogSize.height)/2);

      setVisible(true);  // This blocks
      // Returns whichever button last set result.
      return result;
   }
}
