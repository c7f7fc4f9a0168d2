/*
 * Collects script output in a read-only text area and shows it in a non-modal dialog owned by the
 * parent frame. Each output or outputln call appends the text and then raises the dialog. The
 * dialog is built on the first output and reused after that. Hiding it, through Close or the
 * window's close box, also clears the text, so the next output starts in an empty area.
 */
package calrira.gui;

import calrira.io.OutputSink;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;

/**
 * A simple non-modal window that allows output from a script to be displayed.
 */

public class OutputPanel extends Panel implements OutputSink {
   TextArea textArea;
   /**
    * Null until the first output. showOutputWindow then creates the dialog and puts this panel
    * inside it.
    */
   Dialog outputDialog;

   private Frame parent;
   private Button clearButton, closeButton, stopButton;
   private ProgrammingPanel programmingPanel;

   public OutputPanel(Frame p, ProgrammingPanel programmingPanel) {
      parent = p;
      this.programmingPanel = programmingPanel;
      buildUi();
   }



   private void buildUi() {
      outputDialog = null;

      setLayout(new BorderLayout());
      textArea = new TextArea("", 10, 80, TextArea.SCROLLBARS_BOTH);
      textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      textArea.setEditable(false);
      // Pressing Tab moves focus on to the next component instead of leaving it in the text area.
      textArea.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent ke) {
            if (ke.getKeyCode() == java.awt.event.KeyEvent.VK_TAB) {
               textArea.transferFocus();
            }
            return;
         }
      }
      );

      Panel p = new Panel(new FlowLayout());

      clearButton = new Button("Clear");
      clearButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent aev) {
            clearText();
         }
      }
      );
      p.add(clearButton);

      closeButton = new Button("Close");
      closeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent aev) {
            hideOutput();
         }
      }
      );
      p.add(closeButton);

      stopButton = new Button("Stop");
      // Stop starts disabled and only setStopEnabled turns it on. A click does nothing when no
      // ProgrammingPanel was supplied.
      setStopEnabled(false);
      stopButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent aev) {
            if (programmingPanel != null)
               programmingPanel.stopProgram();
         }
      }
      );
      p.add(stopButton);

      add(textArea, BorderLayout.CENTER);
      add(p, BorderLayout.SOUTH);
   }



   public void output(String text) {
      textArea.append(text);
      showOutputWindow();
   }

   /**
    * Adds a single newline after the text, so outputln("a") followed by output("b") shows "a" and
    * "b" on separate lines.
    */
   public void outputln(String text) {
      textArea.append(text + "\n");
      showOutputWindow();
   }



   /**
    * Callers get no byte stream here and must write text through output or outputln.
    */
   public OutputStream getRawOutputStream() {
      return null;  // We currently have no byte-based output stream
   }




   /**
    * Hides the Calrira output window and clears its text.
    */
   public void hideOutput() {   
      outputDialog.setVisible(false);
      clearText();
   }



   public void clearText() {
      textArea.setText("");
   }



   /**
    * Turns the stop button on or off.
    */
   public void setStopEnabled(boolean isEnabled) {
      stopButton.setEnabled(isEnabled);
   }



   /**
    * Show the Calrira output Window.
    */
   private void showOutputWindow() {
      // Set this as a non-modal window to let the user switch
      // between them.
      if (outputDialog == null) {
         // If this is the first output, lay out the window and
         // add listeners and such.
         outputDialog = new Dialog(parent, "Calrira Output Window");
         // Closing through the window's close box does the same as the Close button: it hides the
         // dialog and empties the text.
         outputDialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                       outputDialog.setVisible(false);
                       clearText();
                    }
                 }
               ); 
 
         outputDialog.setLayout(new BorderLayout());
         outputDialog.add(this, BorderLayout.CENTER);
         // The size is copied from the parent only when the dialog is first built; later changes
         // to the parent's size are not followed.
         outputDialog.setSize(parent.getSize());
      }

      outputDialog.setVisible(true);
      // Brings the window forward on every write, even when it is already visible.
      outputDialog.toFront();
   }

}
