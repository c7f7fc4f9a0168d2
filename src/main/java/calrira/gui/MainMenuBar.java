/*
 * Builds the shell's AWT menu bar and sends each menu choice to the InteractivePanel, its
 * controller or its ProgrammingPanel. Items that act on a program look up the ProgrammingPanel at
 * click time and do nothing when it is null. Two inputs decide which items are enabled: the
 * running flag, set through setRunning, and the mode passed to updateForMode. buildMenus calls
 * updateForMode once with CONVERT so the starting state matches that mode. Shortcuts are attached
 * only when the constructor's flag is true.
 */
package calrira.gui;

import calrira.io.DesktopBrowser;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

/**
 * The menu bar for the Calrira GUI shell.
 */

public class MainMenuBar extends MenuBar {

   /**
    * Every listener reads this field when its item is clicked, not when the menu is built.
    */
   private InteractivePanel panel;

   // Menus and their items
   private Menu fileMenu, modeMenu, helpMenu;
   private MenuItem runItem, stopItem, saveItem, saveHistoryItem, loadItem, 
                    interruptItem, useFileItem; // File menu
   private MenuItem oneLineItem, convertItem, programmingItem, multiLineItem;
                                                 // Mode menu
   private MenuItem useDefaultUnitsItem, selectUnitsItem;  // Data menu
   private Menu dataMenu;
   private Menu viewMenu;
   private MenuItem fontItem;
   private MenuItem clearItem;
   private MenuItem docItem, whatsNewItem, donateItem, versionItem;

   /**
    * Stays null until the first Exit choice, then is reused for every later one.
    */
   private ConfirmDialog confirmDialog;

   /**
    * Owner of the confirmation dialog, which centres itself over this frame.
    */
   private Frame parentFrame;

   // Whether or not the program is currently executing
   private boolean running;

   /**
    * Read only while buildMenus runs, so shortcuts are fixed once the menu bar exists.
    */
   private boolean shortcutsEnabled;


   /**
    * Fields are set before buildMenus runs, because buildMenus reads shortcutsEnabled and its
    * final updateForMode call reads running.
    */
   public MainMenuBar(Frame frame, InteractivePanel p, boolean shortcutsEnabled) {
      super();
      parentFrame = frame;
      running = false;
      panel = p;
      confirmDialog = null;
      this.shortcutsEnabled = shortcutsEnabled;

      buildMenus();
   }



   private void buildMenus() {
      // ---- File menu ----
      fileMenu = new Menu("Calrira");

      loadItem = new MenuItem("Load");
      if (shortcutsEnabled)
         loadItem.setShortcut(new MenuShortcut(KeyEvent.VK_L));
      // The ProgrammingPanel is fetched on each click rather than cached, so a null result turns
      // the item into a no-op.
      loadItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ProgrammingPanel p = panel.getProgrammingPanel();
               if (p != null)
                  p.loadProgram();
            }
         }
      );
      fileMenu.add(loadItem);

      saveItem = new MenuItem("Save");
      if (shortcutsEnabled)
         saveItem.setShortcut(new MenuShortcut(KeyEvent.VK_S));
      saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ProgrammingPanel p = panel.getProgrammingPanel();
               if (p != null)
                  p.saveProgram();
            }
         }
      );
      fileMenu.add(saveItem);

      saveHistoryItem = new MenuItem("Save History");
      if (shortcutsEnabled)
         saveHistoryItem.setShortcut(new MenuShortcut(KeyEvent.VK_S));
      saveHistoryItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.saveHistory();
            }
         }
      );
      fileMenu.add(saveHistoryItem);

      runItem = new MenuItem ("Run");
      if (shortcutsEnabled)
         runItem.setShortcut(new MenuShortcut(KeyEvent.VK_R));
      runItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ProgrammingPanel p = panel.getProgrammingPanel();
               if (p != null)
                  p.runProgram();
            }
         }
      );
      fileMenu.add(runItem);

      stopItem = new MenuItem("Stop");
      if (shortcutsEnabled)
         stopItem.setShortcut(new MenuShortcut(KeyEvent.VK_C));
      stopItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ProgrammingPanel p = panel.getProgrammingPanel();
               if (p != null)
                  p.stopProgram();
            }
         }
      );
      fileMenu.add(stopItem);

      useFileItem = new MenuItem("Use File...");
      if (shortcutsEnabled)
         useFileItem.setShortcut(new MenuShortcut(KeyEvent.VK_U));
      useFileItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.useFile();
            }
         }
      );
      fileMenu.add(useFileItem);

      // Add ability to restart calc thread.
      interruptItem = new MenuItem("Interrupt calculation");
      if (shortcutsEnabled)
         interruptItem.setShortcut(new MenuShortcut( KeyEvent.VK_I));
      // Starts disabled, and updateForMode never touches it, so only setInterruptEnabled can turn
      // it on.
      interruptItem.setEnabled(false);
         interruptItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Hands the request to the controller's restartThread with the argument true.
               panel.getController().restartThread(true);
            }
         }
      );
      fileMenu.add(interruptItem);

      MenuItem exitItem = new MenuItem("Exit");
      if (shortcutsEnabled)
         exitItem.setShortcut(new MenuShortcut( KeyEvent.VK_Q));
      exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // The dialog is modal, so confirm blocks this handler until a button is chosen.
               // Only OK ends the JVM, with status 0; Cancel returns here and the program keeps
               // running.
               if (confirmDialog == null)
                  confirmDialog = new ConfirmDialog(parentFrame);

               int result = confirmDialog.confirm("Do you really want to exit Calrira?",
                                                  "Calrira exit confirmation");
               if (result == ConfirmDialog.OK) {
                  System.exit(0);
               }
            }
         }
      );
      fileMenu.add(exitItem);

      add(fileMenu);

      // ---- Mode menu ----
      modeMenu = new Menu("Mode");
      if (shortcutsEnabled)
         modeMenu.setShortcut(new MenuShortcut( KeyEvent.VK_U));

      oneLineItem = new MenuItem("One-Line");
      if (shortcutsEnabled)
         oneLineItem.setShortcut(new MenuShortcut( KeyEvent.VK_1));
      // Mode items only ask the controller to switch modes. This listener does not call
      // updateForMode itself.
      oneLineItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().setMode(InteractiveView.ONE_LINE);
            }
         }
      );
      modeMenu.add(oneLineItem);

      convertItem = new MenuItem("Convert");
      if (shortcutsEnabled)
         convertItem.setShortcut(new MenuShortcut( KeyEvent.VK_2));
      convertItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().setMode(InteractiveView.CONVERT);
            }
         }
      );
      modeMenu.add(convertItem);

      multiLineItem = new MenuItem("Multi-Line");
      if (shortcutsEnabled)
         multiLineItem.setShortcut(new MenuShortcut( KeyEvent.VK_3));
      multiLineItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().setMode(InteractiveView.MULTI_LINE);
            }
         }
      );
      modeMenu.add(multiLineItem);

      programmingItem = new MenuItem("Programming");
      if (shortcutsEnabled)
         programmingItem.setShortcut(new MenuShortcut( KeyEvent.VK_P));
      programmingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().setMode(InteractiveView.PROGRAMMING);
            }
         }
      );
      modeMenu.add(programmingItem);

      add(modeMenu);


      // ---- Data menu ----
      dataMenu = new Menu("Data");
      // updateForMode enables both Data items, and the Data menu itself, only in programming mode.
      useDefaultUnitsItem = new MenuItem("Use default units file");
      useDefaultUnitsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ProgrammingPanel p = panel.getProgrammingPanel();
               if (p != null)
                  p.useDefaultUnits();
            }
         }
      );
      dataMenu.add(useDefaultUnitsItem);

      selectUnitsItem = new MenuItem("Select alternate units file...");
      selectUnitsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ProgrammingPanel p = panel.getProgrammingPanel();
               if (p != null)
                  p.selectUnitsFile();
            }
         }
      );
      dataMenu.add(selectUnitsItem);

      add(dataMenu);


      // ---- View menu ----
      viewMenu = new Menu("View");
      fontItem = new MenuItem("Font...");
      if (shortcutsEnabled)
         fontItem.setShortcut(new MenuShortcut(KeyEvent.VK_F));

      fontItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // In programming mode the ProgrammingPanel's font chooser is used; every other mode
               // uses the InteractivePanel's.
               if (panel.getMode() == InteractiveView.PROGRAMMING)
                  panel.getProgrammingPanel().selectFont();
               else
                  panel.selectFont();
            }
         }
      );
      viewMenu.add(fontItem);

      clearItem = new MenuItem("Clear");
      clearItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.clearOutput();
            }
         }
      );
      viewMenu.add(clearItem);

      add(viewMenu);


      // ---- Help menu ----
      helpMenu = new Menu("Help");

      // Help pages open in the desktop browser, so these items exist only when DesktopBrowser
      // reports support. Without it, the Help menu holds at most the version label.
      if (DesktopBrowser.isDesktopSupported()) {
         if (shortcutsEnabled)
            helpMenu.setShortcut(new MenuShortcut( KeyEvent.VK_H));
         docItem = new MenuItem("Calrira Documentation");

         docItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               DesktopBrowser.browse(
               "http://docs.example/frinkdocs/");
            }
         }
         );

         helpMenu.add(docItem);

         whatsNewItem = new MenuItem("What's New");
         whatsNewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               DesktopBrowser.browse(
                  "http://docs.example/frinkdocs/whatsnew.html");
            }
         }
         );
         helpMenu.add(whatsNewItem);


         donateItem = new MenuItem("Donate");
         donateItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               DesktopBrowser.browse(
                  "http://docs.example/frinkdocs/donate.html");
            }
         }
         );
         helpMenu.add(donateItem);
      }

      // The version class is loaded by name through reflection. A missing class, a missing field
      // or an inaccessible field leaves the version item out without any error. The static field
      // is read with a null target and shown as a disabled label.
      try {
         Class c = Class.forName("calrira.parser.CalriraVersion");
         Field f = c.getField("VERSION");
         Object value = f.get(null);
         versionItem = new MenuItem((String) value);
         versionItem.setEnabled(false);
         helpMenu.add(versionItem);
      } catch (ClassNotFoundException f) {
      } catch (NoSuchFieldException f) {
      } catch (IllegalAccessException f) {
      }


      add(helpMenu);

      // Set button states according to the mode we start in
      updateForMode(InteractiveView.CONVERT);
   }



   /**
    * Enables exactly one of Run and Stop. It also records the flag so that a later updateForMode
    * keeps Run and Stop consistent with it.
    */
   public void setRunning(boolean running) {
      this.running = running;
      runItem.setEnabled(!running);
      stopItem.setEnabled(running);
   }



   /**
    * Enables or disables the 'interrupt' menu command.
    */
   public void setInterruptEnabled(boolean enabled) {
      interruptItem.setEnabled(enabled);
   }



   /**
    * Recomputes enabled states from the mode and the running flag. Run, Stop, Load, Save and the
    * Data items are live only in PROGRAMMING mode, while Save History and Use File are live only
    * outside it. For example, PROGRAMMING with running true enables Stop and disables Run;
    * ONE_LINE disables both.
    */
   public void updateForMode(int mode) {
      boolean programming = false;

      if (mode == InteractiveView.PROGRAMMING)
         programming = true;

      runItem.setEnabled(programming && !running);
      stopItem.setEnabled(programming && running);
      loadItem.setEnabled(programming);
      saveItem.setEnabled(programming);
      saveHistoryItem.setEnabled(!programming);
      useFileItem.setEnabled(!programming);
      useDefaultUnitsItem.setEnabled(programming);
      selectUnitsItem.setEnabled(programming);
      dataMenu.setEnabled(programming);

      // All four mode items are re-enabled first, so the item for the previous mode comes back
      // before the current one is greyed out.
      oneLineItem.setEnabled(true);
      multiLineItem.setEnabled(true);
      convertItem.setEnabled(true);
      programmingItem.setEnabled(true);

      // The numeric cases match CONVERT, ONE_LINE, PROGRAMMING and MULTI_LINE in InteractiveView.
      // Any other mode number, such as MODE_4, leaves all four mode items enabled.
      switch (mode) {
         case 0:
            convertItem.setEnabled(false);
            break;
         case 1:
            oneLineItem.setEnabled(false);
            break;
         case 2:
            programmingItem.setEnabled(false);
            break;
         case 3:
            multiLineItem.setEnabled(false);
            break;
      }
   }
}
