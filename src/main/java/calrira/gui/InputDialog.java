package calrira.gui;

import calrira.expr.Environment;
import calrira.io.InputSource;
import calrira.io.PromptSpec;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * This class implements InputSource using AWT dialog boxes.
 */

public class InputDialog extends Dialog implements InputSource {
   /**
    * Shows the prompt message above the fields.
    */
   private Label messageLabel = new Label();
   private Panel fieldPanel;
   /**
    * Holds the input fields in display order; the results are read back from it in that order.
    */
   Vector fields;
   private ScrollPane scrollPane;

   private GridBagConstraints labelConstraints, fieldConstraints;


   public InputDialog(Frame frame) {
      // Modal, so show() blocks until hide() is called; the fields are read only after the user
      // closes the dialog.
      super (frame, "Calrira Input", true);  // modal dialog

      messageLabel.setAlignment(Label.CENTER);
      
      Button okButton = new Button("OK");
      okButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               hide();
            }
         }
      );

      GridBagLayout layout = new GridBagLayout();
      fieldPanel = new Panel(layout);
      fields = new Vector();

      add(messageLabel, "North");
      add(fieldPanel, "Center");
      add(okButton, "South");

      addWindowListener(
           new WindowAdapter()  {
              public void windowOpened(WindowEvent e)  {
                 // Puts the caret at the end of the first field's default text and gives that
                 // field focus, so the user can edit it right away.
                 TextComponent f =  (TextComponent) fields.elementAt(0);
                 int len = f.getText().length();
                 f.setCaretPosition(len);
                 f.requestFocus();
              }
              
              public void windowGainedFocus(WindowEvent e) {
              }
           }
       );
        
      setResizable(true);
      
      // create constraints objects, but don't set the gridy variable.
      labelConstraints = new GridBagConstraints();
      labelConstraints.gridx = 0;
      labelConstraints.anchor = GridBagConstraints.EAST;

      fieldConstraints = new GridBagConstraints();
      fieldConstraints.gridx = 1;
      fieldConstraints.weightx = 1;
      fieldConstraints.gridwidth = GridBagConstraints.REMAINDER; // end row
      fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
   }



   /**
    * Packs (layouts out) and shows the panel, ensuring that
    * the panel is at least as wide as the calling frame.
    */
   private void layoutAndShow() {
      // Packing first makes getPreferredSize reflect the fields that were just added.
      pack();
      validate();

      Component parent = getParent();
      Point parentLoc = parent.getLocationOnScreen();
      Dimension parentSize = parent.getSize();

      Dimension dialogSize = getPreferredSize();
      int w = dialogSize.width;
      // The width is raised to the parent's width but never reduced. For example, with a 400-pixel
      // dialog and a 600-pixel parent, w is 600 and the x offset is 0. The height is left as
      // packed.
      if (w < parentSize.width)
         w = parentSize.width;

      int h = dialogSize.height;

      setSize(w, h);

      // Centres the dialog on the parent. When the dialog is wider than the parent, the offset is
      // negative.
      setLocation(parentLoc.x + (parentSize.width - w)/2,
                   parentLoc.y + (parentSize.height - h)/2);

      show();
   }



   /**
    * Asks the user for input.
    *
    * @param promptString typically a short phrase asking for the user's
    *        input.
    * @param defaultValue the default value, or null if none.  The users
    *        will be able to edit this value.
    * @return the string that has been entered by the user.  This will
    *        never be null -- if the string is empty, it will be the empty
    *        string "".  Note that this never returns null, even if the
    *        user is declining to answer a question.
    */
   public String prompt(String promptString, String defaultValue, Environment env) {
      clearFields();
      if (promptString == null)
         messageLabel.setText("");
      else
         messageLabel.setText(promptString);

      TextComponent tc = createField(null, defaultValue);
      fields.addElement(tc);

      // Pressing Enter in the field closes the dialog, just like the OK button.
      if (tc instanceof TextField) {
         ((TextField)tc).addActionListener( new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  hide();
               }
            }
         );
      }

      layoutAndShow();

      String ret = ((TextComponent)fields.elementAt(0)).getText();
      if (ret == null)
         ret = "";

      return ret;
   }



   /**
    * Asks the user for input for multiple variables.  This is like
    * prompt() but allows a user to have several variables in one entry.
    *
    * @param promptString typically a short phrase asking for the user's
    *        input.  May be null for no message.
    *
    * @param specs A list of specification objects that decide how the
    *        individual entries are prompted.
    *
    * @return a list of String objects corresponding to the PromptSpec items.
    *        If the user declines to answer a specific question, the string
    *        will be empty.
    */
   public String[] promptAll(String promptString, PromptSpec[] specs, Environment env) {
      clearFields();
      if (promptString == null)
         messageLabel.setText("");
      else
         messageLabel.setText(promptString);

      TextComponent tc = null;
      for (int i=0; i < specs.length; i++) {
         tc = createFieldFor(specs[i]);
         fields.addElement(tc); 
      }
      
      // Only the last field closes the dialog on Enter; Enter in the earlier fields does nothing
      // here.
      if (tc instanceof TextField) {
         ((TextField)tc).addActionListener( new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  hide();
               }
            }
         );
      }

      layoutAndShow();

      String ret[];
      int size = fields.size();
      ret = new String[size];
      for (int i=0; i<size; i++) {
         // The results array has one entry per field, in the same order as specs.
         String r = ((TextComponent)fields.elementAt(i)).getText();
         if (r == null)
            r = "";
         ret[i] = r;
      }

      return ret;
   }




   /**
    * Both the panel and the list must be cleared together, or earlier fields would be shown again
    * or read back.
    */
   private void clearFields() {
      fieldPanel.removeAll();
      fields.clear();
   }



   private TextComponent createFieldFor(PromptSpec spec) {
      TextComponent ret;
      ret = createField(spec.prompt, spec.defaultValue);

      return ret;
   }



   /**
    * A null promptString adds the field without a label, which is how the single-field prompt is
    * shown.
    */
   private TextComponent createField(String promptString, String defaultString) {
      if (promptString != null) {
         Label l = new Label();
         l.setAlignment(Label.RIGHT);
         l.setText(promptString);
         fieldPanel.add(l, labelConstraints);
      }

      TextField ret = new TextField();
      ret.setColumns(40);
      
      if (defaultString != null) {
         ret.setText(defaultString);
      }
      
      fieldPanel.add(ret, fieldConstraints);
      return ret;
   }
}
