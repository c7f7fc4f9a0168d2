/*
 * Declares what an interactive view must offer the shell: echoing input and output, setting text,
 * size and focus, loading a file, and handling mode changes. Mode numbers run from 0 to 9, and
 * only the first four have descriptive names.
 */
package calrira.gui;

import java.io.File;

public interface InteractiveView {
   public static final int CONVERT=0;
   public static final int ONE_LINE=1;
   public static final int PROGRAMMING=2;
   public static final int MULTI_LINE=3;
   public static final int MODE_4=4;
   public static final int MODE_5=5;
   public static final int MODE_6=6;
   public static final int MODE_7=7;
   public static final int MODE_8=8;
   public static final int MODE_9=9;

   void appendInput(String line);
   void appendOutput(String line);
   void setInteractiveRunning(boolean running);
   void setFromText(String s);
   void setToText(String s);
   void setWidth(int w);
   void setHeight(int h);
   void setFocus();
   void doLoadFile(File f);
   /**
    * Implementations may refuse a switch by throwing ModeUnsupportedException.
    */
   void modeChangeRequested(int currentMode, int targetMode)
      throws ModeUnsupportedException;
}
