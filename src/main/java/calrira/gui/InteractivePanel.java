/*
 * Implements the AWT interactive Calrira panel: an output area above one of three input layouts,
 * which are separate From/To fields, a single line, or a multi-line area. The layout is rebuilt on
 * mode changes, and in programming mode the whole content is swapped for a lazily created
 * ProgrammingPanel. Entries go from the fields to the InteractiveRunner controller, whose
 * interpreter writes results back through the OutputSink methods into the output area.
 * activeFromField tracks which input holds the From text, and lastFocusedField tracks which input
 * had focus last. initializeFrame wraps the panel in a Frame, attaches the menu bar and shows it.
 */
package calrira.gui;

import calrira.io.OutputSink;
import calrira.parser.Calrira;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * The AWT Calrira window's panel; the AWT twin of SwingInteractivePanel. Its menus come from
 * MainMenuBar.
 */
public class InteractivePanel extends Panel implements OutputSink, InteractiveView,
                                                       ActiveFieldProvider
{
  /**
   * A read-only, white-on-black transcript that every output path appends to.
   */
  private TextArea outputArea;

  TextField    inputField;
  TextArea     multiLineInput;
  /**
   * The input that getFromText and setFromText use: multiLineInput in mode 3, inputField
   * otherwise.
   */
  private TextComponent activeFromField;
  TextField    toField;

  TextComponent  lastFocusedField;

  InteractiveRunner controller;
  private AwtFontSelectorDialog fontChooser;
  private MainMenuBar menuBar;

  private Panel mainPanel;
  private Frame frame;
  private Panel bottomPanel;
  private Panel inputRow;
  private Panel singleInputRow;
  private Panel inputFields;
  private Panel labelPanel;
  private String useFileDirectory;
  private String saveHistoryDirectory;

  private int width;
  private int height;
  private Button goButton;
  private ProgrammingPanel programmingPanel;
  private boolean monospaceFontApplied;


  public InteractivePanel(int initialMode) {
    // The controller must exist before buildUi, which reads its mode.
    this.controller = new InteractiveRunner(initialMode, this, false);

    // Routing the environment's output here makes interpreter results appear in outputArea through
    // output and outputln.
    controller.getInterpreter().getEnvironment().setOutputSink(this);

    controller.getInterpreter().getEnvironment().getGraphicsContext().removeObject("ScalingTranslatingCanvasFrame");

    this.menuBar = null;
    // Both file dialogs start in the working directory and afterwards remember the last folder
    // chosen.
    this.useFileDirectory = System.getProperty("user.dir");
    this.saveHistoryDirectory = System.getProperty("user.dir");

    // These are the default frame size in pixels, read by initializeFrame.
    this.width = 500;
    this.height = 400;
    monospaceFontApplied = false;

    buildUi();
  }

  private void buildUi() {
    setLayout(new BorderLayout());

    mainPanel = new Panel(new BorderLayout());

    Label fromLabel = new Label("From:");
    Label toLabel = new Label("To:");

    // Ten rows by sixty columns is only the preferred size; the BorderLayout centre stretches it
    // with the window.
    outputArea = new TextArea("", 10, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
    outputArea.setFont(new Font("SansSerif", Font.PLAIN, 14));
    outputArea.setEditable(false);
    outputArea.setBackground(Color.black);
    outputArea.setForeground(Color.white);

    outputArea.append("Calrira\n");
    outputArea.append("Copyright 2000-2011 Jane Doe, jane.doe@mail.example\n" +
                      "http://docs.example/frinkdocs/\n" +
                      "Enter calculations in the text fields at bottom.\n" +
                      "Use up/down arrows to repeat/modify previous calculations.\n");

    mainPanel.add(outputArea, BorderLayout.CENTER);

    goButton = new Button("Go");
    // The Go button, Enter in either single-line field and Ctrl+Enter in the multi-line area all
    // submit the same way. Each passes the active From text and the To text.
    goButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          controller.addEntry(getFromText(), getToText());
        }
      }
      );

    // The output area stays copyable, but any key press in it moves focus to the input field.
    outputArea.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          // Focus moves before the caret is set, so typing continues at the end of the active
          // input.
          setFocus();
          moveCaretToEnd();
        }
      }
      );

    // In single-line fields, plain up/down step through history.
    KeyAdapter ka1 = new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        int k = ke.getKeyCode();
        // Both the main and the keypad arrow codes are checked, so either arrow key walks the
        // history.
        if (k == KeyEvent.VK_UP || k == KeyEvent.VK_KP_UP) {
          controller.previous();
          // Consuming the key stops the text field from also acting on it.
          ke.consume();
        }

        if (k == KeyEvent.VK_DOWN || k == KeyEvent.VK_KP_DOWN) {
          controller.next();
          ke.consume();
        }
      }
    };

    // In the multi-line area, history browsing and submitting need Ctrl.
    KeyAdapter ka2 = new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        int k = ke.getKeyCode();
        // For example, Ctrl+Up recalls the previous entry. A plain Up or Enter is left to the text
        // area, which moves the caret or starts a new line.
        boolean ctrl = ((ke.getModifiers() & KeyEvent.CTRL_MASK) != 0);

        if ((k == KeyEvent.VK_UP || k == KeyEvent.VK_KP_UP) && ctrl) {
          controller.previous();
          ke.consume();
        }

        if ((k == KeyEvent.VK_DOWN || k == KeyEvent.VK_KP_DOWN) && ctrl) {
          controller.next();
          ke.consume();
        }

        if (k == KeyEvent.VK_ENTER && ctrl) {
          controller.addEntry(getFromText(), getToText());
          ke.consume();
        }
      }
    };

    inputField = new TextField();
    multiLineInput = new TextArea("", 4, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
    toField    = new TextField();

    // Both start on the single-line input; modeChangeRequested later switches activeFromField to
    // the multi-line area.
    activeFromField = inputField;
    lastFocusedField = inputField;

    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        controller.addEntry(getFromText(), getToText());
      }
    };

    // Enter in the To field also submits, using whichever From input is active.
    inputField.addActionListener(al);
    toField.addActionListener(al);

    // lastFocusedField records which input last had focus; it is the field getActiveField names.
    inputField.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent fe) {
        lastFocusedField = inputField;
      }
    });

    multiLineInput.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent fe) {
        lastFocusedField = multiLineInput;
      }
    });

    toField.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent fe) {
        lastFocusedField = toField;
      }
    });

    inputField.addKeyListener(ka1);
    multiLineInput.addKeyListener(ka2);
    toField.addKeyListener(ka1);

    bottomPanel = new Panel(new BorderLayout());
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);

    // Two rows, so the From field sits above the To field, lined up with the two labels in
    // labelPanel.
    inputFields = new Panel(new GridLayout(2,1));

    inputRow = new Panel(new BorderLayout());
    singleInputRow = new Panel(new BorderLayout());

    labelPanel = new Panel(new GridLayout(2,1));
    labelPanel.add(fromLabel);
    labelPanel.add(toLabel);

    add(mainPanel, BorderLayout.CENTER);

    // Lays out the inputs for the starting mode. In programming mode (2) no branch of updateLayout
    // matches, and the bottom panel stays empty.
    updateLayout(controller.getMode());
  }


  public void useFile() {
    FileDialog fd = new FileDialog(frame, "Use File", FileDialog.LOAD);
    // The dialog reopens in the directory chosen last time.
    fd.setDirectory(useFileDirectory);
    fd.setVisible(true);   // This blocks
    // Focus returns to the input whether or not a file was chosen.
    setFocus();

    // getFile is null when the dialog is cancelled; then nothing is loaded and the remembered
    // directory is kept.
    if (fd.getFile() != null) {
      useFileDirectory = fd.getDirectory();
      controller.loadFile(new File(fd.getDirectory(), fd.getFile()));
    }
  }

  public void saveHistory() {
    FileDialog fd = new FileDialog(frame, "Save History", FileDialog.SAVE);
    fd.setDirectory(saveHistoryDirectory);
    fd.setVisible(true);   // This blocks
    setFocus();

    if (fd.getFile() != null) {
      saveHistoryDirectory = fd.getDirectory();
      // Same flow as useFile: a cancelled dialog saves nothing and keeps the old directory.
      controller.saveToFile(new File(fd.getDirectory(), fd.getFile()));
    }
  }


  // Mode 0: separate From/To fields, 1: single input line, 3: multi-line input.
  private void updateLayout(int mode) {
    // Every container is emptied first because an AWT component has only one parent. inputField,
    // goButton and the others are then re-added to whichever row the mode uses.
    bottomPanel.removeAll();

    singleInputRow.removeAll();
    inputRow.removeAll();
    inputFields.removeAll();

    // Modes 0, 1 and 3 each get a layout; any other mode leaves the bottom panel empty.
    if (mode == 0) {
      inputFields.add(inputField);
      inputFields.add(toField);
      inputRow.add(labelPanel, BorderLayout.WEST);
      inputRow.add(inputFields, BorderLayout.CENTER);
      inputRow.add(goButton, BorderLayout.EAST);
      bottomPanel.add(inputRow, BorderLayout.CENTER);
    } else if (mode == 1 || mode == 3) {
      if (mode == 1) {
        singleInputRow.add(inputField, BorderLayout.CENTER);
      } else {
        singleInputRow.add(multiLineInput, BorderLayout.CENTER);
      }
      singleInputRow.add(goButton, BorderLayout.EAST);
      bottomPanel.add(singleInputRow, BorderLayout.CENTER);
    }

    // validate recomputes the layout after the children changed; without it the new row may not
    // appear.
    this.validate();
  }


  /** The field that inserted text goes into: the input field that last had focus. */
  public TextComponent getActiveField() {
    return lastFocusedField;
  }

  private void moveCaretToEnd() {
    activeFromField.setCaretPosition(activeFromField.getText().length());
    // The To field is shown only in mode 0, so its caret moves only then.
    if (controller.getMode() == 0) {
      toField.setCaretPosition(toField.getText().length());
    }
  }

  public void setFocus() {
    activeFromField.requestFocus();
  }


  public Calrira getInterpreter() { return controller.getInterpreter(); }

  public InteractiveRunner getController() { return controller; }

  /** Returns the current operation mode */
  public int getMode() { return controller.getMode(); }

  ////////////////////////////////   Output interface implementation /////////////////////

  public void output(String str) {
    appendText(str);
  }

  public void outputln(String str) {
    appendText(str + "\n");
  }

  /**
   * This implementation returns null,
   * indicating that no stream is available.
   */
  public java.io.OutputStream getRawOutputStream() {
    return null;
  }

  //////////////////////////   Interactive interface implementation ///////////////////

  private void appendText(String text) {
    outputArea.append(text);
    // The caret follows the text so the area scrolls to the newest output.
    outputArea.setCaretPosition(outputArea.getText().length());
  }

  public void clearOutput() {
    outputArea.setText("");
  }

  public void setInteractiveRunning(boolean running) {
    if (menuBar != null) {
      // menuBar is null when the frame was built without a menu, and then nothing changes.
      menuBar.setInterruptEnabled(running);
    }
  }

  public void setFromText(String text) {
    activeFromField.setText(text);
    moveCaretToEnd();
  }

  public String getFromText() {
    return activeFromField.getText();
  }

  public String getToText() {
    return toField.getText();
  }

  public void setToText(String text) {
    toField.setText(text);
    moveCaretToEnd();
  }

  public void appendInput(String arg) {
    appendText(arg);
  }

  public void appendOutput(String s) {
    appendText(s);
  }

  // The -width and -height options are read after the frame is sized, so the frame is resized.
  public void setWidth(int w) { width = w; if (frame != null) frame.setSize(width, height); }
  public void setHeight(int h) { height = h; if (frame != null) frame.setSize(width, height); }


  public void doLoadFile(File f) {
    ensureProgrammingPanel();
    programmingPanel.doLoadFile(f);
  }


  public void selectFont() {
    if (fontChooser == null) {
      // The dialog is created once, starting from the output font, and reused on later calls.
      fontChooser = new AwtFontSelectorDialog(frame, outputArea.getFont());
    }

    fontChooser.showCentered();

    Font f = fontChooser.getFont();

    // When getFont returns null, no font is changed, but focus still returns to the input.
    if (f != null) {
      outputArea.setFont(f);
      inputField.setFont(f);
      // Must run after inputField gets its new font, whose style and size it copies.
      applyMonospaceFont();
      toField.setFont(f);

      this.validate();
    }

    setFocus();
  }

  private void applyMonospaceFont() {
    Font f1 = inputField.getFont();
    if (f1 != null) {
      // For example, a 14-point bold input font gives the multi-line area a 14-point bold
      // Monospaced font.
      Font f2 = new Font("Monospaced", f1.getStyle(), f1.getSize());
      multiLineInput.setFont(f2);
    }
  }


  // Mode 2 is the programming mode; 0, 1 and 3 are the interactive layouts.
  public void modeChangeRequested(int oldMode, int newMode) throws ModeUnsupportedException {
    // The monospaced font is applied once, on the first switch to mode 3.
    if (newMode == 3) {
      if (!monospaceFontApplied) {
        applyMonospaceFont();
        monospaceFontApplied = true;
      }

      // From here on, getFromText and setFromText read and write the multi-line area, so history
      // recall and submissions use it.
      activeFromField = multiLineInput;
    } else {
      activeFromField = inputField;
    }

    // Programming mode replaces the whole panel content. The interactive mainPanel is kept so it
    // can be restored later.
    if (newMode == 2) {
      removeAll();
      ensureProgrammingPanel();
      add(programmingPanel, BorderLayout.CENTER);
      programmingPanel.setTitle();

      programmingPanel.setFocus();

      this.validate();
      this.repaint();
    } else {

      // Only leaving programming mode (2) has replaced the panel contents.
      if (oldMode != 0 && oldMode != 1 && oldMode != 3) {
        // mainPanel is re-added before updateLayout, so the rebuilt input row goes into the shown
        // hierarchy.
        removeAll();
        add(mainPanel, BorderLayout.CENTER);
      }

      updateLayout(newMode);

      // Entering mode 0 starts with an empty "To:" field.
      if (newMode == 0) {
        toField.setText("");
      }

      if (frame != null)
        frame.setTitle("Calrira");

      this.validate();
      this.repaint();

      setFocus();
    }

    if (menuBar != null) {
      // The menu bar is updated last, whichever branch ran above.
      menuBar.updateForMode(newMode);
    }
  }


  /**
   * A menu bar set after the programming panel exists is passed on to that panel too.
   */
  public void setMenuBar(MainMenuBar bar) {
    this.menuBar = bar;
    // If there is no programming panel yet, ensureProgrammingPanel hands the bar over when it
    // creates one.
    if (programmingPanel != null) {
      programmingPanel.setMenuBar(menuBar);
    }
  }

  /**
   * If the programming panel is showing, its title is refreshed on the new frame.
   */
  public void setFrame(Frame f) {
    this.frame = f;
    // A programming panel that is not showing is left alone; it gets its title when mode 2 is
    // entered.
    if ((controller.getMode() == 2) && (programmingPanel != null)) {
      programmingPanel.setTitle();
    }
  }


  public static Frame initializeFrame(final InteractivePanel panel, boolean showMenu) {
    Frame frame = new Frame("Calrira");
    frame.setLayout(new BorderLayout());
    frame.add(panel, BorderLayout.CENTER);

    if (showMenu) {
      // The panel keeps the bar, so later mode changes and interrupt state can update it.
      MainMenuBar ourBar = new MainMenuBar(frame, panel, true);
      panel.setMenuBar(ourBar);
      frame.setMenuBar(ourBar);
      ourBar.updateForMode(panel.getMode());
    }

    // The frame is set on the panel so that its file dialogs, its font dialog and any programming
    // panel created afterwards use it as parent.
    panel.setFrame(frame);

    // An InputDialog owned by this frame handles the interpreter's input requests.
    panel.getInterpreter().getEnvironment().setInputManager(new InputDialog(frame));

    // The size comes from width and height. setWidth and setHeight called later resize the frame.
    frame.setSize(panel.width, panel.height);
    frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent we) {
          // In programming mode, the process exits only if the programming panel confirms the
          // quit.
          boolean exitDirectly = true;
          if ((panel.getMode() == 2) && (panel.programmingPanel != null))
            exitDirectly = panel.programmingPanel.confirmQuit();

          // If confirmQuit returns false, the window stays open and the process keeps running.
          if (exitDirectly) {
            System.exit(0);
          }
        }
      }
      );

    // The icon is optional. If the resource or image is missing, the frame keeps the default icon.
    URL iconURL = panel.getClass().getResource("/data/icon.gif");
    if (iconURL != null) {
      Toolkit t = frame.getToolkit();
      if (t != null) {
        Image i = t.getImage(iconURL);
        if (i != null)
          frame.setIconImage(i);
      }
    }

    // The frame is shown only after its size, listeners and icon are set.
    frame.setVisible(true);

    return frame;
  }


  /**
   * The programming panel is created lazily, using whatever frame is set at that moment.
   */
  private void ensureProgrammingPanel() {
    if (programmingPanel == null) {
      // A later setMenuBar forwards the new bar to this panel, but the frame is passed only here.
      programmingPanel = new ProgrammingPanel(frame);
      programmingPanel.setMenuBar(menuBar);
    }
  }

  public ProgrammingPanel getProgrammingPanel() {
    ensureProgrammingPanel();
    return programmingPanel;
  }


  public static void main(String[] args) {
    // Mode 0 starts with separate From and To fields.
    InteractivePanel panel = new InteractivePanel(0);
    initializeFrame(panel, true);

    // Command-line arguments are handled after the frame is visible, so their output appears in
    // the window.
    panel.getController().handleArguments(args);
  }
}
