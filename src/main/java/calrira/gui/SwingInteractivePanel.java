/*
 * Provides a Swing window for an interactive calculation interpreter: a read-only styled output
 * pane sits above input fields whose layout depends on the runner's mode. Key, action and focus
 * listeners feed the From and To text to InteractiveRunner. The runner calls back through the
 * OutputSink and InteractiveView methods to append styled text, set field contents and switch
 * modes. Mode 2 swaps the whole panel content for a lazily built SwingProgrammingPanel, and
 * leaving that mode restores mainPanel. initializeFrame attaches the frame and menu bar after
 * construction; until then both are null and the code that touches them skips that step.
 */
package calrira.gui;

import calrira.io.OutputSink;
import calrira.parser.Calrira;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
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

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class SwingInteractivePanel extends javax.swing.JPanel implements OutputSink,
									 InteractiveView
{
  /**
   * Read-only transcript; every append goes through appendText, so text always lands at the end in
   * a named style.
   */
  private JTextPane    outputPane;

  JTextField    inputField;
  JTextArea     multiLineInput;
  /**
   * The field whose text counts as the From entry: inputField in modes 0 and 1, and multiLineInput
   * in mode 3. Only modeChangeRequested changes it.
   */
  private JTextComponent activeFromField;
  JTextField    toField;

  /**
   * Each field's focus listener sets this to the field that last gained focus.
   */
  JTextComponent  lastFocusedField;

  InteractiveRunner controller;
  private SwingFontSelectorDialog fontChooser;
  private InteractiveMenuBar menuBar;

  private JPanel mainPanel;
  private JFrame frame;
  private JPanel bottomPanel;
  private JPanel inputRow;
  private JPanel singleInputRow;
  private JPanel inputFields;
  private JPanel labelPanel;
  private JFileChooser useFileChooser;
  private JFileChooser saveHistoryChooser;

  /**
   * Frame size in pixels, 500 by 400 until setWidth or setHeight changes it; initializeFrame reads
   * both.
   */
  private int width;
  private int height;
  private JButton goButton;
  private SwingProgrammingPanel programmingPanel;
  /**
   * Set when mode 3 is first entered, so modeChangeRequested derives the monospaced font only on
   * that first switch; selectFont rederives it on its own.
   */
  private boolean monospaceFontApplied;


  public SwingInteractivePanel(int initialMode) {
    // The runner is created first because buildUi reads its mode to pick the initial layout.
    // Registering the output sink routes interpreter print output to output and outputln.
    this.controller = new InteractiveRunner(initialMode, this, false);

    controller.getInterpreter().getEnvironment().setOutputSink(this);

    controller.getInterpreter().getEnvironment().getGraphicsContext().removeObject("ScalingTranslatingJComponentFrame");

    this.menuBar = null;
    this.useFileChooser = null;
    this.saveHistoryChooser = null;

    this.width = 500;
    this.height = 400;
    monospaceFontApplied = false;

    buildUi();
  }

  private void buildUi() {
    setLayout(new BorderLayout());

    mainPanel = new JPanel(new BorderLayout());

    setLayout(new BorderLayout());

    JLabel fromLabel = new JLabel("From:");
    JLabel toLabel = new JLabel("To:");

    outputPane = new JTextPane();
    JScrollPane  outputScrollPane = new JScrollPane(outputPane);

    // Registers the named styles that every appendText call looks up by name, so it must run
    // before the banner lines are appended.
    initStyles();

    appendText("Calrira\n", "banner");
    appendText("Copyright 2000-2011 Jane Doe, jane.doe@mail.example\n" +
               "http://docs.example/frinkdocs/\n" +
               "Enter calculations in the text fields at bottom.\n" +
               "Use up/down arrows to repeat/modify previous calculations.\n",
               "regular");
    // Made read-only after the banner is in; appendText inserts through the Document, which
    // editability does not block.
    outputPane.setEditable(false);
    outputPane.setBackground(Color.black);
    outputPane.setForeground(Color.white);


    mainPanel.add(outputScrollPane, BorderLayout.CENTER);

    goButton = new JButton("Go");

    //---------------

    goButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Submits the current From and To text; getToText returns the To field's text whatever
          // the mode.
          controller.addEntry(getFromText(), getToText());
        }
      }
      );


    //----- KLUDGE ----------
    outputPane.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          if (InteractiveRunner.DEBUG) System.out.println("Output pane keypressed " + ke);

          // The output pane stays copyable, but any key press in it
          // moves focus to the input field.
          setFocus();

          // Carets go to the end so typing continues after the existing text in the fields.
          activeFromField.setCaretPosition(activeFromField.getText().length());
          if (controller.getMode() == 0) {
            toField.setCaretPosition(toField.getText().length());
          }

          // Copies the field text into the entry at the top of controller.evens; outside mode 0
          // its To part is set to null.
          controller.evens.peek().from = getFromText();
          if (controller.getMode() == 0) {
            controller.evens.peek().to = getToText();
          } else {
            controller.evens.peek().to = null;
          }
        }
      }
      );
    //--------------------

    KeyAdapter ka1 = new KeyAdapter() {
      // Plain up and down in the single-line fields step back and forward through earlier entries;
      // consuming the event keeps the field from also handling the key.
      public void keyPressed(KeyEvent ke) {
        int k = ke.getKeyCode();
        if (k == KeyEvent.VK_UP || k == KeyEvent.VK_KP_UP) {
          controller.previous();
          ke.consume();
        }

        if (k == KeyEvent.VK_DOWN || k == KeyEvent.VK_KP_DOWN) {
          controller.next();
          ke.consume();
        }
      }
    };

    KeyAdapter ka2 = new KeyAdapter() {
      // The text area needs plain arrows and Enter to move between lines and start new ones, so
      // history and submit use Ctrl here instead.
      public void keyPressed(KeyEvent ke) {
        int k = ke.getKeyCode();

        if ((k == KeyEvent.VK_UP || k == KeyEvent.VK_KP_UP) && ((ke.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
          controller.previous();
          ke.consume();
        }

        if ((k == KeyEvent.VK_DOWN || k == KeyEvent.VK_KP_DOWN) && ((ke.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
          controller.next();
          ke.consume();
        }

        if (k == KeyEvent.VK_ENTER && ((ke.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
          // This is sort of a kludge because we know the inner class is calling this on the multiLineInput
          controller.addEntry(getFromText(), getToText());
          ke.consume();
        }
      }
    };

    inputField = new JTextField();
    multiLineInput = new JTextArea(4, 80);
    toField    = new JTextField();

    // Both start on inputField; mode 3 later switches activeFromField to the text area.
    activeFromField = inputField;
    lastFocusedField = inputField;


    // Enter in either single-line field submits both fields. multiLineInput gets no action
    // listener and submits with Ctrl+Enter through ka2 instead.
    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        controller.addEntry(getFromText(), getToText());
      }
    };

    inputField.addActionListener(al);
    toField.addActionListener(al);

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

    bottomPanel = new JPanel(new BorderLayout());
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);

    // Two rows, From above To, lined up with the two labels in labelPanel.
    inputFields = new JPanel(new GridLayout(2,1));

    inputRow = new JPanel(new BorderLayout());
    singleInputRow = new JPanel(new BorderLayout());

    labelPanel = new JPanel(new GridLayout(2,1));
    labelPanel.add(fromLabel);
    labelPanel.add(toLabel);

    add(mainPanel, BorderLayout.CENTER);

    // The containers above are filled only in updateLayout, so they stay empty until this call
    // places the widgets for the starting mode.
    updateLayout(controller.getMode());
  }


  /**
   * The chooser is built once, starting in the working directory, and then reused. Focus returns
   * to the input whether or not a file was picked, and only an approved choice goes to the runner
   * to load.
   */
  public void useFile() {
    if (useFileChooser == null) {
      useFileChooser =
              new JFileChooser(System.getProperty("user.dir"));
      useFileChooser.setDialogTitle("Use File");
    }

    int result = useFileChooser.showOpenDialog(frame);
    setFocus();

    if (result == JFileChooser.APPROVE_OPTION) {
      controller.loadFile(
              useFileChooser.getSelectedFile());
    }
  }

  /**
   * Same lazy, reused chooser as useFile; an approved file goes to the runner's saveToFile.
   */
  public void saveHistory() {
    if (saveHistoryChooser == null) {
      saveHistoryChooser =
              new JFileChooser(System.getProperty("user.dir"));
      saveHistoryChooser.setDialogTitle("Save History");
    }

    int result = saveHistoryChooser.showSaveDialog(frame);
    setFocus();

    if (result == JFileChooser.APPROVE_OPTION) {
      controller.saveToFile(
              saveHistoryChooser.getSelectedFile());
    }
  }


  // Mode 0: separate From/To fields, 1: single input line, 3: multi-line input.
  private void updateLayout(int mode) {

    // Every container is cleared so each call rebuilds the layout from scratch. A mode with no
    // branch below, such as 2, leaves bottomPanel empty.
    bottomPanel.removeAll();

    singleInputRow.removeAll();
    inputRow.removeAll();
    inputFields.removeAll();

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

    // validate lays out the swapped children so the new row shows at once.
    this.validate();
  }


  public JTextComponent getActiveFromField() {
    return activeFromField;
  }

  /**
   * Only mode 0 shows the To field, so only that layout also moves its caret.
   */
  private void moveCaretToEnd() {
    getActiveFromField().setCaretPosition(getActiveFromField().getText().length());
    if (controller.getMode() == 0) {
      toField.setCaretPosition(toField.getText().length());
    }
  }


  /**
   * Focus goes to the active From field, which is the text area in mode 3.
   */
  public void setFocus() {
    JTextComponent focusField = getActiveFromField();
    focusField.requestFocus();
  }



  public Calrira getInterpreter() { return controller.getInterpreter(); }

  ////////////////////////////////   Output interface implementation /////////////////////


  public void output(final String str)
  {
    // Interpreter print output, shown in the yellow print style with no newline added.
    appendText(str, "print");
  }

  public void outputln(final String str)
  {
    appendText(str + "\n", "print");
  }


  /**
   * This implementation returns null,
   * indicating that no stream is available.
   */
  public java.io.OutputStream getRawOutputStream() {
    return null;
  }


  //////////////////////////   Interactive interface implementation ///////////////////

  private void initStyles()
  {
    // Each style is registered on the pane by name and derives from regular, so attributes it does
    // not set fall back to SansSerif 14. All the styles share one change listener that reapplies a
    // style to existing text when that style is edited, as selectFont does with regular and
    // banner.
    Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    ChangeListener cl = new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        Style s = (Style) ce.getSource();
        reapplyStyles(outputPane, s);
      }
    };

    Style regular = outputPane.addStyle("regular", defaultStyle);
    StyleConstants.setFontFamily(regular, "SansSerif");
    StyleConstants.setFontSize(regular, 14);
    regular.addChangeListener(cl);

    Style s2 = outputPane.addStyle("input", regular);
    s2.addChangeListener(cl);

    Style output = outputPane.addStyle("output", regular);
    StyleConstants.setBold(output, true);
    output.addChangeListener(cl);

    Style s3 = outputPane.addStyle("print", regular);
    StyleConstants.setForeground(s3, Color.yellow);
    s3.addChangeListener(cl);

    Style banner = outputPane.addStyle("banner", regular);
    StyleConstants.setBold(banner, true);
    StyleConstants.setFontSize(banner, 20);
    banner.addChangeListener(cl);
  }


  private void appendText(String text, String style)
  {
    Document doc = outputPane.getDocument();
    Style s = outputPane.getStyle(style);

    try
    {
      // Always inserts at the current end, then moves the caret there so the scroll pane follows
      // the newest text.
      doc.insertString(doc.getLength(), text, s);
      outputPane.setCaretPosition(doc.getLength());
    }
    catch(BadLocationException ble)
    {
      // A failed insert is reported on standard out and the text is dropped.
      System.out.println("Couldn't insert text.");
    }
  }


  public void setInteractiveRunning(boolean running)
  {
    // Does nothing until initializeFrame has attached a menu bar.
    if (menuBar != null) {
      menuBar.setInteractiveRunning(running);
    }
  }

  public void setFromText(String text)
  {
    // Writes into whichever field is active for the current mode, then puts the carets at the end
    // for editing.
    getActiveFromField().setText(text);
    moveCaretToEnd();
  }

  public String getFromText()
  {
    return getActiveFromField().getText();
  }

  public String getToText()
  {
    if (toField != null)
    {
      return toField.getText();
    }
    else
    {
      return null;
    }
  }


  public void setToText(String text)
  {
    toField.setText(text);
    moveCaretToEnd();
  }


  public void appendInput(String arg)
  {
    appendText(arg, "input");
    outputPane.setCaretPosition(outputPane.getDocument().getLength());
  }

  public void appendOutput(String s)
  {
    appendText(s, "output");
    outputPane.setCaretPosition(outputPane.getDocument().getLength());
  }

  // The -width and -height options are read after the frame is sized, so the frame is resized.
  public void setWidth(int w) { width = w; if (frame != null) frame.setSize(width, height); }
  public void setHeight(int h) { height = h; if (frame != null) frame.setSize(width, height); }


  public void doLoadFile(File f)
  {
    // Loading always goes through the programming panel, which is built on first use.
    ensureProgrammingPanel();
    programmingPanel.doLoadFile(f);
  }


  /**
   * The dialog is built once around the output pane's font and reused. A non-null chosen font sets
   * size and bold on regular, and banner gets 1.8 times the size truncated to an int; 14 gives 25.
   * The styles' change listeners then restyle existing text. The font family is not copied into
   * the styles.
   */
  public void selectFont() {
    if (fontChooser == null) {
      fontChooser = new SwingFontSelectorDialog(frame, outputPane.getFont());
    }

    fontChooser.showCentered();

    Font f = fontChooser.getFont();

    if (f != null) {
      Style s = outputPane.getStyle("regular");
      StyleConstants.setFontSize(s, f.getSize());
      StyleConstants.setBold(s, f.isBold());
      StyleConstants.setFontSize(outputPane.getStyle("banner"), (int) (f.getSize() * 1.8));

      inputField.setFont(f);
      // Runs after inputField gets the new font, so the text area takes the new size and style in
      // Monospaced.
      applyMonospaceFont();
      toField.setFont(f);

      this.validate();
    }

    setFocus();
  }

  /**
   * Walks the root's paragraphs and, one level down, their runs. Wherever an element's name
   * attribute matches the style's name, it reapplies the style over that element's range and
   * replaces the old attributes. Text appended with the print style carries the name print on its
   * runs, so editing that style restyles only those runs.
   */
  public static void reapplyStyles(JTextPane pane, Style style) {
    Element root = pane.getDocument().getDefaultRootElement();
    int rootCount = pane.getDocument().getDefaultRootElement().getElementCount();

    for (int i = 0; i < rootCount; i++) {
      Element el1 = root.getElement(i);
      String nm1 = style.getName();
      String nm2 = (String) el1.getAttributes().getAttribute(StyleConstants.NameAttribute);
      if (nm1.equals(nm2)) {
        int count1 = el1.getStartOffset();
        // End offsets are exclusive, so len covers the element's whole text including its trailing
        // newline.
        int count2 = el1.getEndOffset();

        int pos = count1;
        int len = count2 - count1;

        // Passing true replaces the paragraph's attributes instead of merging into them.
        pane.getStyledDocument().setParagraphAttributes(pos, len, style, true);
      }

      int count3 = el1.getElementCount();
      for (int j = 0; j < count3; j++) {
        Element el2 = el1.getElement(j);

        String nm3 = style.getName();
        String nm4 = (String) el2.getAttributes().getAttribute(StyleConstants.NameAttribute);

        if (nm3.equals(nm4)) {
          int a2 = el2.getStartOffset();
          int b2 = el2.getEndOffset();

          int pos2 = a2;
          int len2 = b2 - a2;
          pane.getStyledDocument().setCharacterAttributes(pos2, len2, style, true);
        }
      }
    }
  }


  /**
   * Keeps inputField's style and size but switches the family to Monospaced; does nothing if
   * inputField has no font.
   */
  private void applyMonospaceFont() {
    Font f1 = inputField.getFont();
    if (f1 != null) {
      Font f2 = new Font("Monospaced", f1.getStyle(), f1.getSize());
      multiLineInput.setFont(f2);
    }
  }


  // Mode 2 is the programming mode; 0, 1 and 3 are the interactive layouts.
  public void modeChangeRequested(int oldMode, int newMode) throws ModeUnsupportedException {
    // activeFromField is switched before the layout changes, so focus and text reads use the right
    // field.
    if (newMode == 3) {
      if (!monospaceFontApplied) {
        applyMonospaceFont();
        monospaceFontApplied = true;
      }

      activeFromField = multiLineInput;
    } else {
      activeFromField = inputField;
    }

    // Mode 2 replaces this panel's whole content, mainPanel included, with the programming panel;
    // mainPanel and its fields keep their text for the return.
    if (newMode == 2) {
      removeAll();
      ensureProgrammingPanel();
      add(programmingPanel, BorderLayout.CENTER);
      programmingPanel.setTitle();
      if ((frame != null) && (menuBar != null))
        frame.setJMenuBar(menuBar);

      programmingPanel.setFocus();

      this.validate();
      this.repaint();
    } else {

      if (oldMode != 0 && oldMode != 1 && oldMode != 3) {

        // We must be moving from programming mode to some other mode
        // if previous mode isn't one of the known modes.
        removeAll();
        add(mainPanel, BorderLayout.CENTER);
      }

      updateLayout(newMode);

      if (newMode == 0) {
        // Entering mode 0 starts with an empty To field.
        toField.setText("");
      }

      if (frame != null)
        frame.setTitle("Calrira");

      if ((frame != null) && (menuBar != null))
        frame.setJMenuBar(menuBar);

      this.validate();
      this.repaint();

      // Scrolls the transcript to its end after the relayout.
      outputPane.setCaretPosition(outputPane.getDocument().getLength());

      setFocus();
    }

    // The menu bar learns the new mode last, after the view has changed.
    if (menuBar != null) {
      menuBar.setMode(newMode);
    }
  }

  public InteractiveRunner getController() { return controller; }


  public void setMenuBar(InteractiveMenuBar bar) {
    this.menuBar = bar;
    if (programmingPanel != null) {
      programmingPanel.setMenuBar(menuBar);
    }
  }

  public void setFrame(JFrame f) {
    this.frame = f;
    // In mode 2 the programming panel's setTitle is called again now that a frame exists.
    if ((controller.getMode() == 2) && (programmingPanel != null)) {
      programmingPanel.setTitle();
    }
  }


  /**
   * Builds and shows the window around an existing panel. The menu bar reaches the panel before
   * setFrame, so a programming panel built later also receives it. The interpreter's input manager
   * becomes a dialog owned by this frame.
   */
  public static JFrame initializeFrame(final SwingInteractivePanel panel, boolean showMenu) {
    JFrame frame = new JFrame("Calrira");
    Container cparent = frame.getContentPane();
    cparent.setLayout(new BorderLayout());
    cparent.add(panel, BorderLayout.CENTER);

    if (showMenu) {
      InteractiveMenuBar ourBar = new InteractiveMenuBar(frame, panel);
      panel.setMenuBar(ourBar);
      frame.setJMenuBar(ourBar);
    }

    panel.setFrame(frame);

    panel.getInterpreter().getEnvironment().setInputManager(new InputDialog2(frame));

    // The size comes from width and height. setWidth and setHeight called later resize the frame.
    frame.setSize(panel.width, panel.height);
    // Closing exits the JVM at once except in mode 2. There the programming panel must confirm,
    // and with no programming panel built the close does not exit.
    frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent we) {
          boolean exitDirectly = true;
          if (panel.controller.getMode() == 2)
          {
            if (panel.programmingPanel != null) {
              exitDirectly = panel.programmingPanel.confirmQuit();
            }
            else
            {
              exitDirectly = false;
            }
          }

          if (exitDirectly) {
            System.exit(0);
          }
        }
      }
      );

    String calriraIconURL = "/data/icon.gif";


    // The icon is looked up on the classpath relative to the class; if it is absent, or the
    // toolkit gives no image, the frame keeps its default icon.
    URL iconURL = panel.getClass().getResource(calriraIconURL);
    if( iconURL != null) {
      Toolkit t = frame.getToolkit();
      if (t != null)
      {
        Image i = t.getImage(iconURL);
        if (i != null)
        {
          frame.setIconImage(i);
        }
      }
    }

    frame.setVisible(true);

    return frame;
  }


  /**
   * Built on first use with the frame current at that time. It also takes the menu bar current
   * then, and setMenuBar passes later ones on.
   */
  private void ensureProgrammingPanel() {
    if (programmingPanel == null) {
      programmingPanel = new SwingProgrammingPanel(frame);
      programmingPanel.setMenuBar(menuBar);
    }
  }

  public SwingProgrammingPanel getProgrammingPanel() {
    ensureProgrammingPanel();
    return programmingPanel;
  }



  /**
   * A failed look-and-feel change is ignored and the default stays. The panel starts in mode 0,
   * and arguments are handled after the frame is visible, which is why setWidth and setHeight
   * resize the frame.
   */
  public static void main(String[] args) {
    // Use the platform's look and feel.
    try {
      UIManager.setLookAndFeel(
              UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
    }

    SwingInteractivePanel panel = new SwingInteractivePanel(0);
    initializeFrame(panel, true);

    panel.getController().handleArguments(args);
  }
}
