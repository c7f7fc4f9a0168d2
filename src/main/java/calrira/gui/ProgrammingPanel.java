/*
 * Moves a program's text between an AWT text area, files and a fresh interpreter. Loading and
 * saving keep currentFile and savedText in step, and the title and the quit check read them. A run
 * copies the text and the units choice, then runs on its own thread. The running flag drives the
 * Run and Stop controls of the menu bar and the output window. The output window is created
 * lazily, and every path that writes output calls ensureOutputPanel first.
 */
package calrira.gui;

import calrira.errors.CalriraEvaluationException;
import calrira.parser.Calrira;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * The programming mode of the AWT GUI: an editor for a whole program. A program can be loaded,
 * saved, run and stopped; its output goes to an OutputPanel2 window. Each run uses a new
 * interpreter, so a run starts from a clean state and picks up the units file chosen for it.
 */

public class ProgrammingPanel extends Panel {
   TextArea programArea;

   /**
    * Created on the first run; it opens its own window when output arrives.
    */
   OutputPanel2 outputPanel;

   private Frame frame;
   private MainMenuBar menuBar;

   private File currentFile;     // File most recently loaded or saved
   private String savedText;     // The program as it was last loaded or saved
   private String unitsFile;     // Units file for the next run; null means the default
   private Font currentFont;

   private Thread runThread;
   private boolean running;

   private AwtFontSelectorDialog fontChooser;
   private ConfirmDialog confirmDialog;


   public ProgrammingPanel(Frame frame) {
      this.frame = frame;
      menuBar = null;
      outputPanel = null;
      currentFile = null;
      // Starts empty so that an untouched new editor matches it and confirmQuit lets the window
      // close without asking.
      savedText = "";
      unitsFile = null;
      runThread = null;
      running = false;
      // Kept so the font chooser opens on the current font and getCurrentFont can report it.
      currentFont = new Font("Monospaced", Font.PLAIN, 14);

      buildUi();
   }



   private void buildUi() {
      setLayout(new BorderLayout());

      programArea = new TextArea("", 20, 80, TextArea.SCROLLBARS_BOTH);
      programArea.setFont(currentFont);

      add(programArea, BorderLayout.CENTER);
   }



   /**
    * The menu bar's Run and Stop items follow the running state.
    */
   public void setMenuBar(MainMenuBar bar) {
      menuBar = bar;
      if (menuBar != null)
         menuBar.setRunning(running);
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



   /**
    * Asks for a program file and loads it into the editor.
    */
   public void loadProgram() {
      FileDialog fd = new FileDialog(frame, "Load Program", FileDialog.LOAD);
      // Opens in the folder of the last loaded or saved file, else in the working directory.
      if (currentFile != null)
         fd.setDirectory(currentFile.getParent());
      else
         fd.setDirectory(System.getProperty("user.dir"));
      fd.setVisible(true);   // This blocks

      // A cancelled dialog gives no file.
      if (fd.getFile() != null)
         doLoadFile(new File(fd.getDirectory(), fd.getFile()));
      setFocus();
   }



   /**
    * Replaces the editor's text with the contents of the given file.
    */
   public void doLoadFile(File f) {
      // The whole file is read before the editor changes, so a read error leaves the text,
      // currentFile and savedText as they were.
      try {
         Reader in = new FileReader(f);
         StringBuffer text = new StringBuffer();
         try {
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1)
               text.append(buf, 0, n);
         } finally {
            // Closes the reader even when a read throws; the IOException still reaches the catch
            // below.
            in.close();
         }

         savedText = new String(text);
         programArea.setText(savedText);
         programArea.setCaretPosition(0);
         currentFile = f;
         setTitle();
      } catch (IOException ioe) {
         // No program may have run yet, so the output window is created before the error is
         // written to it.
         ensureOutputPanel();
         outputPanel.outputln("Error on reading " + f.getPath() + ":\n" + ioe);
      }
   }



   /**
    * Writes the editor's text to the current file. If no file has been loaded or saved yet, a
    * file is asked for first.
    */
   public void saveProgram() {
      // A file is asked for only when none is current; later saves overwrite currentFile without a
      // dialog.
      if (currentFile == null) {
         FileDialog fd = new FileDialog(frame, "Save Program", FileDialog.SAVE);
         fd.setDirectory(System.getProperty("user.dir"));
         fd.setVisible(true);   // This blocks
         setFocus();

         // Cancel leaves currentFile null and writes nothing.
         if (fd.getFile() == null)
            return;
         currentFile = new File(fd.getDirectory(), fd.getFile());
      }

      doSaveFile(currentFile);
   }



   /**
    * Writes the editor's text to the given file, which becomes the current file.
    */
   public void doSaveFile(File f) {
      try {
         String text = programArea.getText();
         Writer out = new FileWriter(f);
         try {
            out.write(text);
         } finally {
            out.close();
         }
         // Reached only when the write and close succeed, so a failed save keeps the old savedText
         // and confirmQuit still warns.
         savedText = text;
         currentFile = f;
         setTitle();
      } catch (IOException ioe) {
         ensureOutputPanel();
         outputPanel.outputln("Error on writing " + f.getPath() + ":\n" + ioe);
      }
   }



   private void ensureOutputPanel() {
      if (outputPanel == null)
         outputPanel = new OutputPanel2(frame, this);
   }



   /**
    * Runs the program in the editor on a new thread with a new interpreter. Its output goes to
    * the output window. Does nothing while a program is running.
    */
   public void runProgram() {
      // Blocks a second run; running is cleared only by the runner's finally or by stopProgram.
      if (running)
         return;

      // Created before the thread starts, because the runner writes to outputPanel without
      // checking for null.
      ensureOutputPanel();
      // Copied into finals now, so edits or a new units choice during the run take effect only on
      // the next run.
      final String program = programArea.getText();
      final String units = unitsFile;

      runThread = new Thread(new Runnable() {
         public void run() {
            try {
               // A new interpreter per run, so no definitions carry over from earlier runs.
               Calrira interpreter = new Calrira();
               if (units != null)
                  interpreter.setUnitsFile(units);
               interpreter.getEnvironment().setOutputSink(outputPanel);
               interpreter.getEnvironment().setInputManager(new InputDialog(frame));

               String result = interpreter.parseString(program);
               // A null or empty result prints nothing, so no blank line is added.
               if ((result != null) && (result.length() > 0))
                  outputPanel.outputln(result);
            }
            catch (CalriraEvaluationException evalException) {
               outputPanel.outputln(evalException.toString());
            }
            finally {
               setRunning(false);
            }
         }
      }, "ProgrammingPanel runner");
      // Set before start; if it were set after, a program that ends at once could clear the flag
      // first and leave the panel stuck as running.
      setRunning(true);
      runThread.start();
   }



   /**
    * Stops the running program, if any.
    */
   public void stopProgram() {
      // outputPanel is not null here, because running only becomes true after runProgram has
      // created it; the state is cleared at once rather than after the runner's finally.
      if (running && (runThread != null)) {
         try {
            runThread.stop();
            setRunning(false);
         } catch (Throwable et) {
            outputPanel.outputln("The program could not be stopped:\n" + et);
         }
      }
   }



   private void setRunning(boolean b) {
      running = b;
      if (menuBar != null)
         menuBar.setRunning(b);
      // The output window has its own Stop control, which follows the same flag.
      if (outputPanel != null)
         outputPanel.setStopEnabled(b);
   }



   /**
    * The next run loads the standard units file.
    */
   public void useDefaultUnits() {
      unitsFile = null;
   }



   /**
    * Asks for a units file that the next run loads instead of the standard one.
    */
   public void selectUnitsFile() {
      FileDialog fd = new FileDialog(frame, "Select Units File", FileDialog.LOAD);
      fd.setDirectory(System.getProperty("user.dir"));
      fd.setVisible(true);   // This blocks

      if (fd.getFile() != null)
         unitsFile = new File(fd.getDirectory(), fd.getFile()).getPath();
      setFocus();
   }



   /**
    * Sets the font size and bold of the editor and the output window.
    */
   public void selectFont() {
      // The dialog is built once, with the font current at that moment, and reused afterwards.
      if (fontChooser == null)
         fontChooser = new AwtFontSelectorDialog(frame, currentFont);

      fontChooser.showCentered();

      Font f = fontChooser.getFont();
      // A null font leaves the editor and the output window unchanged.
      if (f != null) {
         currentFont = f;
         programArea.setFont(f);
         if (outputPanel != null)
            outputPanel.setOutputFont(f);
         // Lays the panel out again, since a new font size changes the text area's preferred size.
         validate();
      }

      setFocus();
   }



   public Font getCurrentFont() {
      return currentFont;
   }



   /**
    * Returns true if the window may close: the program has no unsaved changes, or the user agrees
    * to lose them.
    */
   public boolean confirmQuit() {
      // Compares the full text, so an edit that restores the saved text counts as no change.
      if (programArea.getText().equals(savedText))
         return true;

      if (confirmDialog == null)
         confirmDialog = new ConfirmDialog(frame);
      // Anything other than OK keeps the window open.
      return (confirmDialog.confirm("The program has unsaved changes.  Exit anyway?",
                                    "Calrira exit confirmation") == ConfirmDialog.OK);
   }
}
