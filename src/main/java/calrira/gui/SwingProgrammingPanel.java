/*
 * Keeps a program in a Swing text area split over an output area. The panel is itself the
 * interpreter's output sink, so run results, evaluation errors and file errors all append to
 * outputArea. A document listener sets the modified flag on every edit; loading and saving clear
 * it, and confirmQuit reads it. A run copies the text and the units choice, clears the output and
 * runs on its own thread, while the running flag drives the menu bar. The choosers and the font
 * dialog are built on first use and reused.
 */
package calrira.gui;

import calrira.errors.CalriraEvaluationException;
import calrira.io.OutputSink;
import calrira.parser.Calrira;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The programming mode of the Swing GUI: an editor for a whole program, with its output below.
 * A program can be loaded, saved, run and stopped. Each run uses a new interpreter, so a run
 * starts from a clean state and picks up the units file chosen for it.
 */
public class SwingProgrammingPanel extends javax.swing.JPanel implements OutputSink
{
  JTextArea programArea;
  JTextArea outputArea;

  private JFrame frame;
  private InteractiveMenuBar menuBar;

  private File currentFile;             // File most recently loaded or saved
  private boolean modified;             // True if the program changed since it was loaded or saved
  private String unitsFile;             // Units file for the next run; null means the default

  private Thread runThread;
  private boolean running;

  private JFileChooser programChooser;
  private JFileChooser unitsChooser;
  private SwingFontSelectorDialog fontChooser;


  public SwingProgrammingPanel(JFrame frame) {
    this.frame = frame;
    this.menuBar = null;
    currentFile = null;
    modified = false;
    unitsFile = null;
    runThread = null;
    running = false;

    buildUi();
  }

  private void buildUi() {
    setLayout(new BorderLayout());

    programArea = new JTextArea(20, 80);
    programArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
    programArea.getDocument().addDocumentListener(new DocumentListener() {
        // Any insert or remove counts, even one that restores the saved text, so undoing an edit
        // still leaves modified true.
        public void insertUpdate(DocumentEvent de) { modified = true; }
        public void removeUpdate(DocumentEvent de) { modified = true; }
        // Attribute changes do not alter a plain text area's text, so they are ignored.
        public void changedUpdate(DocumentEvent de) { }
      }
      );

    outputArea = new JTextArea(8, 80);
    outputArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
    outputArea.setEditable(false);

    // With a resize weight of 0.7, growing the window by 100 pixels gives about 70 to the editor
    // and 30 to the output.
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                      new JScrollPane(programArea),
                                      new JScrollPane(outputArea));
    // The editor gets most of any extra space.
    split.setResizeWeight(0.7);
    add(split, BorderLayout.CENTER);
  }


  /**
   * The menu bar's Run and Stop items follow the running state.
   */
  public void setMenuBar(InteractiveMenuBar bar) {
    this.menuBar = bar;
    if (menuBar != null) {
      menuBar.setRunning(running);
    }
  }

  /**
   * Shows the name of the program's file in the frame's title.
   */
  public void setTitle() {
    if (frame != null) {
      if (currentFile == null)
        frame.setTitle("Calrira - Untitled");
      else
        frame.setTitle("Calrira - " + currentFile.getName());
    }
  }

  public void setFocus() {
    programArea.requestFocus();
  }


  /** Asks for a program file and loads it into the editor. */
  public void loadProgram() {
    // One chooser serves both load and save, so it keeps the last directory used by either.
    if (programChooser == null) {
      programChooser = new JFileChooser(System.getProperty("user.dir"));
    }
    // Set on every call because saveProgram gives the shared chooser a different title.
    programChooser.setDialogTitle("Load Program");

    if (programChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
      doLoadFile(programChooser.getSelectedFile());
    }
    setFocus();
  }

  /** Replaces the editor's text with the contents of the given file. */
  public void doLoadFile(File f) {
    try {
      // The whole file is read before the editor changes, so a read error leaves the text,
      // currentFile and modified as they were.
      Reader in = new FileReader(f);
      StringBuffer text = new StringBuffer();
      try {
        char[] buf = new char[4096];
        int n;
        while ((n = in.read(buf)) != -1)
          text.append(buf, 0, n);
      } finally {
        // Closes the reader even when a read throws; the exception still reaches the catch below.
        in.close();
      }

      programArea.setText(new String(text));
      programArea.setCaretPosition(0);
      currentFile = f;
      // Must follow setText, because replacing the text fires remove and insert events that set
      // modified to true.
      modified = false;
      setTitle();
    } catch (IOException ioe) {
      // Appended to whatever output is already shown; the next run clears it.
      outputln("Error on reading " + f.getPath() + ":\n" + ioe);
    }
  }

  /**
   * Writes the editor's text to the current file. If no file has been loaded or saved yet, a
   * file is asked for first.
   */
  public void saveProgram() {
    // A file is asked for only when none is current; later saves overwrite it without a dialog.
    if (currentFile == null) {
      if (programChooser == null) {
        programChooser = new JFileChooser(System.getProperty("user.dir"));
      }
      programChooser.setDialogTitle("Save Program");

      int result = programChooser.showSaveDialog(frame);
      // Focus returns to the editor even when the dialog is cancelled.
      setFocus();
      if (result != JFileChooser.APPROVE_OPTION)
        return;
      currentFile = programChooser.getSelectedFile();
    }

    doSaveFile(currentFile);
  }

  /** Writes the editor's text to the given file, which becomes the current file. */
  public void doSaveFile(File f) {
    try {
      Writer out = new FileWriter(f);
      try {
        out.write(programArea.getText());
      } finally {
        out.close();
      }
      // Reached only when the write and close succeed, so a failed save keeps modified true and
      // confirmQuit still warns.
      currentFile = f;
      modified = false;
      setTitle();
    } catch (IOException ioe) {
      outputln("Error on writing " + f.getPath() + ":\n" + ioe);
    }
  }


  /**
   * Runs the program in the editor on a new thread with a new interpreter. Its output replaces
   * the text in the output area. Does nothing while a program is running.
   */
  public void runProgram() {
    if (running)
      return;

    // Copied before the thread starts, so edits or a new units choice during the run take effect
    // only on the next run.
    final String program = programArea.getText();
    final String units = unitsFile;
    // Each run starts with an empty output area, which drops earlier output and file errors.
    outputArea.setText("");

    runThread = new Thread(new Runnable() {
        public void run() {
          try {
            // A new interpreter per run, so nothing defined in an earlier run carries over.
            Calrira interpreter = new Calrira();
            if (units != null)
              interpreter.setUnitsFile(units);
            // The panel itself is the sink, so the program's output reaches outputArea through
            // output and outputln.
            interpreter.getEnvironment().setOutputSink(SwingProgrammingPanel.this);
            interpreter.getEnvironment().setInputManager(new InputDialog2(frame));

            String result = interpreter.parseString(program);
            if ((result != null) && (result.length() > 0))
              outputln(result);
          }
          catch (CalriraEvaluationException evalException) {
            outputln(evalException.toString());
          }
          finally {
            setRunning(false);
          }
        }
      }, "SwingProgrammingPanel runner");
    // Set before start, so a program that ends at once cannot clear the flag before it is set and
    // leave Run disabled.
    setRunning(true);
    runThread.start();
  }

  /** Stops the running program, if any. */
  public void stopProgram() {
    // Clears running at once instead of waiting for the runner's finally; both leave the same
    // state.
    if (running && (runThread != null)) {
      try {
        runThread.stop();
        setRunning(false);
      } catch (Throwable et) {
        outputln("The program could not be stopped:\n" + et);
      }
    }
  }

  /**
   * Only the menu bar follows the flag, since the output lives in this panel.
   */
  private void setRunning(boolean b) {
    running = b;
    if (menuBar != null)
      menuBar.setRunning(b);
  }


  /** The next run loads the standard units file. */
  public void useDefaultUnits() {
    unitsFile = null;
  }

  /** Asks for a units file that the next run loads instead of the standard one. */
  public void selectUnitsFile() {
    // Used only for units files, so its title is set once, when it is built.
    if (unitsChooser == null) {
      unitsChooser = new JFileChooser(System.getProperty("user.dir"));
      unitsChooser.setDialogTitle("Select Units File");
    }

    if (unitsChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
      // Stored as a path string and read only when the next run starts.
      unitsFile = unitsChooser.getSelectedFile().getPath();
    }
    setFocus();
  }


  /** Sets the font size and bold of the editor and the output area. */
  public void selectFont() {
    if (fontChooser == null) {
      // Starts from the editor's font when first built; later calls reuse the dialog.
      fontChooser = new SwingFontSelectorDialog(frame, programArea.getFont());
    }

    fontChooser.showCentered();

    Font f = fontChooser.getFont();
    if (f != null) {
      programArea.setFont(f);
      // After a change, the editor and the output always share one font.
      outputArea.setFont(f);
      // Lays the panel out again, since a new font size changes the areas' preferred sizes.
      this.validate();
    }

    setFocus();
  }

  public Font getCurrentFont() {
    return programArea.getFont();
  }


  /**
   * Returns true if the window may close: the program has no unsaved changes, or the user agrees
   * to lose them.
   */
  public boolean confirmQuit() {
    // Uses the flag, so edits that restore the saved text still prompt.
    if (!modified)
      return true;

    int result = JOptionPane.showConfirmDialog(frame,
                                               "The program has unsaved changes.  Exit anyway?",
                                               "Calrira exit confirmation",
                                               JOptionPane.OK_CANCEL_OPTION);
    // Cancel, or closing the dialog without choosing, keeps the window open.
    return (result == JOptionPane.OK_OPTION);
  }


  ////////////////////////////////   Output interface implementation /////////////////////

  public void output(String str) {
    outputArea.append(str);
    // Moving the caret to the end scrolls the area to the newest output.
    outputArea.setCaretPosition(outputArea.getDocument().getLength());
  }

  public void outputln(String str) {
    output(str + "\n");
  }

  /**
   * This implementation returns null, indicating that no stream is available.
   */
  public java.io.OutputStream getRawOutputStream() {
    return null;
  }
}
