/*
 * Builds the Swing menu bar for the Calrira window and keeps item states in step with the session.
 * Each item's listener forwards to the SwingInteractivePanel, its programming panel or its
 * controller. The bar's only state of its own is the running flag. The owner calls setMode on mode
 * switches, setRunning when a program starts or stops, and setInteractiveRunning around
 * interactive calculations. All three assume that buildMenus has already created every item.
 */
package calrira.gui;

import calrira.io.DesktopBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The menu bar for the Swing Calrira GUI; the Swing twin of MainMenuBar.
 */

public class InteractiveMenuBar extends JMenuBar {

   /**
    * Most menu actions go through this panel.
    */
   private SwingInteractivePanel panel;

   // Menus and their items
   private JMenu fileMenu, modeMenu, helpMenu;
   /**
    * These items are kept in fields so that setMode, setRunning and setInteractiveRunning can
    * enable or disable them later.
    */
   private JMenuItem runItem, stopItem, saveItem, saveHistoryItem, loadItem,
                     interruptItem, useFileItem; // File menu
   private JMenuItem oneLineItem, convertItem, programmingItem, multiLineItem;
                                                 // Mode menu
   private JMenuItem useDefaultUnitsItem, selectUnitsItem;  // Data menu
   private JMenu dataMenu;
   private JMenu viewMenu;
   private JMenuItem fontItem;
   private JMenuItem docItem, whatsNewItem, donateItem, versionItem;

   /**
    * Parent of the exit confirmation dialog.
    */
   private JFrame parentFrame;

   // Whether or not the program is currently executing
   private boolean running;


   /**
    * Builds every menu at once, so the items exist before setRunning, setInteractiveRunning or
    * setMode can be called.
    */
   public InteractiveMenuBar(JFrame frame, SwingInteractivePanel p) {
      super();
      parentFrame = frame;
      running = false;
      // panel must be set before buildMenus, whose final setMode call reads the controller's mode
      // through it.
      panel = p;

      buildMenus();
   }



   /**
    * Ctrl plus the given key.
    */
   private static KeyStroke ctrlKey(int keyCode) {
      // For example, ctrlKey(KeyEvent.VK_L) is the Ctrl+L accelerator of Load.
      return KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_MASK);
   }



   /**
    * The order of the add calls sets the order of the menus left to right and of the items top to
    * bottom. The final setMode call touches most of the items, so it must stay after all of them
    * are built.
    */
   private void buildMenus() {
      // ---- File menu ----
      fileMenu = new JMenu("Calrira");

      loadItem = new JMenuItem("Load");
      loadItem.setAccelerator(ctrlKey(KeyEvent.VK_L));
      loadItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Load, Save, Run and Stop act on the programming panel, so setMode enables them
               // only in programming mode.
               panel.getProgrammingPanel().loadProgram();
            }
         }
      );
      fileMenu.add(loadItem);

      saveItem = new JMenuItem("Save");
      saveItem.setAccelerator(ctrlKey(KeyEvent.VK_S));
      saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getProgrammingPanel().saveProgram();
            }
         }
      );
      fileMenu.add(saveItem);

      // Save and Save History share Ctrl+S; only one of them is enabled in any mode.
      saveHistoryItem = new JMenuItem("Save History");
      saveHistoryItem.setAccelerator(ctrlKey(KeyEvent.VK_S));
      saveHistoryItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Save History belongs to the interactive panel and is enabled only outside
               // programming mode.
               panel.saveHistory();
            }
         }
      );
      fileMenu.add(saveHistoryItem);

      // Run's enabled state depends on both the mode and the running flag.
      runItem = new JMenuItem("Run");
      runItem.setAccelerator(ctrlKey(KeyEvent.VK_R));
      runItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getProgrammingPanel().runProgram();
            }
         }
      );
      fileMenu.add(runItem);

      stopItem = new JMenuItem("Stop");
      stopItem.setAccelerator(ctrlKey(KeyEvent.VK_C));
      stopItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getProgrammingPanel().stopProgram();
            }
         }
      );
      fileMenu.add(stopItem);

      useFileItem = new JMenuItem("Use File...");
      useFileItem.setAccelerator(ctrlKey(KeyEvent.VK_U));
      useFileItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Use File is handled by the interactive panel and is enabled only outside
               // programming mode.
               panel.useFile();
            }
         }
      );
      fileMenu.add(useFileItem);

      // Add ability to restart calc thread.
      interruptItem = new JMenuItem("Interrupt calculation");
      interruptItem.setAccelerator(ctrlKey(KeyEvent.VK_I));
      // Starts disabled; it is only turned on through setInteractiveRunning.
      interruptItem.setEnabled(false);
      interruptItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().restartThread(true);
            }
         }
      );
      fileMenu.add(interruptItem);

      // Exit is kept in a local variable because nothing changes its state later.
      JMenuItem exitItem = new JMenuItem("Exit");
      exitItem.setAccelerator(ctrlKey(KeyEvent.VK_Q));
      exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // The dialog is modal over parentFrame, so the handler waits for the answer. Cancel
               // or closing the dialog leaves Calrira running.
               int result = JOptionPane.showConfirmDialog(parentFrame,
                                                          "Do you really want to exit Calrira?",
                                                          "Calrira exit confirmation",
                                                          JOptionPane.OK_CANCEL_OPTION);
               // Only OK ends the process.
               if (result == JOptionPane.OK_OPTION) {
                  System.exit(0);
               }
            }
         }
      );
      fileMenu.add(exitItem);

      add(fileMenu);

      // ---- Mode menu ----
      modeMenu = new JMenu("Mode");
      // The M mnemonic opens this menu from the keyboard; the Calrira, Data and View menus get
      // none.
      modeMenu.setMnemonic(KeyEvent.VK_M);

      oneLineItem = new JMenuItem("One-Line");
      oneLineItem.setAccelerator(ctrlKey(KeyEvent.VK_1));
      oneLineItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Each mode item only asks the controller for a mode. The item states themselves
               // change in setMode, not here.
               panel.getController().setMode(InteractiveView.ONE_LINE);
            }
         }
      );
      modeMenu.add(oneLineItem);

      convertItem = new JMenuItem("Convert");
      convertItem.setAccelerator(ctrlKey(KeyEvent.VK_2));
      convertItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().setMode(InteractiveView.CONVERT);
            }
         }
      );
      modeMenu.add(convertItem);

      multiLineItem = new JMenuItem("Multi-Line");
      multiLineItem.setAccelerator(ctrlKey(KeyEvent.VK_3));
      multiLineItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().setMode(InteractiveView.MULTI_LINE);
            }
         }
      );
      modeMenu.add(multiLineItem);

      programmingItem = new JMenuItem("Programming");
      // Programming uses Ctrl+P, while the other modes use Ctrl+1 to Ctrl+3.
      programmingItem.setAccelerator(ctrlKey(KeyEvent.VK_P));
      programmingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getController().setMode(InteractiveView.PROGRAMMING);
            }
         }
      );
      modeMenu.add(programmingItem);

      add(modeMenu);


      // ---- Data menu ----
      dataMenu = new JMenu("Data");
      // The Data items have no accelerators. They are usable only in programming mode, where
      // setMode enables both them and the menu.
      useDefaultUnitsItem = new JMenuItem("Use default units file");
      useDefaultUnitsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getProgrammingPanel().useDefaultUnits();
            }
         }
      );
      dataMenu.add(useDefaultUnitsItem);

      selectUnitsItem = new JMenuItem("Select alternate units file...");
      selectUnitsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               panel.getProgrammingPanel().selectUnitsFile();
            }
         }
      );
      dataMenu.add(selectUnitsItem);

      add(dataMenu);


      // ---- View menu ----
      viewMenu = new JMenu("View");
      // Font... has Ctrl+F and is never disabled, because setMode leaves fontItem alone.
      fontItem = new JMenuItem("Font...");
      fontItem.setAccelerator(ctrlKey(KeyEvent.VK_F));

      fontItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // In programming mode the font choice goes to the programming panel; in every other
               // mode it goes to the interactive panel.
               if (panel.getController().getMode() == InteractiveView.PROGRAMMING)
                  panel.getProgrammingPanel().selectFont();
               else
                  panel.selectFont();
            }
         }
      );
      viewMenu.add(fontItem);

      add(viewMenu);


      // ---- Help menu ----
      helpMenu = new JMenu("Help");

      // The documentation links are only added when desktop browsing is supported.
      if (DesktopBrowser.isDesktopSupported()) {
         // The H mnemonic is set only inside this branch, so without desktop browsing the Help
         // menu has none.
         helpMenu.setMnemonic(KeyEvent.VK_H);
         docItem = new JMenuItem("Calrira Documentation");

         docItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               DesktopBrowser.browse(
               "http://docs.example/frinkdocs/");
            }
         }
         );

         // These three items exist only when desktop browsing is supported. setMode never touches
         // them, so their fields may stay null.
         helpMenu.add(docItem);

         whatsNewItem = new JMenuItem("What's New");
         whatsNewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               DesktopBrowser.browse(
                  "http://docs.example/frinkdocs/whatsnew.html");
            }
         }
         );
         helpMenu.add(whatsNewItem);


         donateItem = new JMenuItem("Donate");
         donateItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               DesktopBrowser.browse(
                  "http://docs.example/frinkdocs/donate.html");
            }
         }
         );
         helpMenu.add(donateItem);
      }

      // The version is read by reflection, as in MainMenuBar; any failure leaves the entry out.
      try {
         // Only these three checked exceptions are caught. The field is read as a static value,
         // hence f.get(null), and its value is cast to String for the label.
         Class c = Class.forName("calrira.parser.CalriraVersion");
         Field f = c.getField("VERSION");
         Object value = f.get(null);
         versionItem = new JMenuItem((String) value);
         // Disabled so it appears as plain text and cannot be chosen.
         versionItem.setEnabled(false);
         helpMenu.add(versionItem);
      } catch (ClassNotFoundException f) {
      } catch (NoSuchFieldException f) {
      } catch (IllegalAccessException f) {
      }


      // Help is added last and may be empty when desktop browsing is unsupported and the version
      // lookup fails.
      add(helpMenu);

      // Set item states according to the mode we start in
      setMode(panel.getController().getMode());
   }



   /**
    * Called by the programming panel when a program starts or stops. Run and Stop are set here
    * whatever the current mode is.
    */
   public void setRunning(boolean running) {
      // The flag is remembered so that a later setMode keeps Run and Stop consistent with it.
      this.running = running;
      // For example, setRunning(true) disables Run and enables Stop at once.
      runItem.setEnabled(!running);
      stopItem.setEnabled(running);
   }



   /**
    * Enables the 'interrupt' menu command while an interactive calculation runs.
    */
   public void setInteractiveRunning(boolean running) {
      interruptItem.setEnabled(running);
   }



   /**
    * Programming mode enables Load, Save, Run/Stop and the Data menu, and disables Save History
    * and Use File; other modes do the reverse. The item for the current mode is disabled.
    */
   public void setMode(int mode) {
      // For example, switching to CONVERT disables Run, Stop, Load, Save and the Data menu, and
      // enables Save History and Use File. Among the mode items, only Convert is disabled.
      boolean programming = false;

      if (mode == InteractiveView.PROGRAMMING)
         programming = true;

      // Run needs programming mode and no running program, and Stop needs programming mode and a
      // running one, so outside programming mode both are off.
      runItem.setEnabled(programming && !running);
      stopItem.setEnabled(programming && running);
      loadItem.setEnabled(programming);
      saveItem.setEnabled(programming);
      saveHistoryItem.setEnabled(!programming);
      useFileItem.setEnabled(!programming);
      useDefaultUnitsItem.setEnabled(programming);
      selectUnitsItem.setEnabled(programming);
      // The Data menu itself is disabled too, not just its two items.
      dataMenu.setEnabled(programming);

      // Disabling the current mode's item keeps it from being chosen again; every other mode item
      // is enabled.
      oneLineItem.setEnabled(mode != InteractiveView.ONE_LINE);
      convertItem.setEnabled(mode != InteractiveView.CONVERT);
      multiLineItem.setEnabled(mode != InteractiveView.MULTI_LINE);
      programmingItem.setEnabled(mode != InteractiveView.PROGRAMMING);
   }
}
