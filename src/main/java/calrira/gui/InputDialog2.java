/*
 * Modal Swing dialog that collects typed answers for the interpreter's input requests. promptAll
 * rebuilds a grid of labelled green-on-black text fields, one per prompt spec. It then blocks in
 * showCentered until OK, or Enter in the last field, hides the dialog. Finally it reads every
 * field's text back in order. The fields vector is the shared state: clearFields empties it along
 * with the panel, createField adds rows to the panel, and promptAll fills the vector and reads it.
 * Single questions skip this dialog and use a standard option pane.
 */
package calrira.gui;

import calrira.expr.Environment;
import calrira.io.InputSource;
import calrira.io.PromptSpec;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class InputDialog2 extends JDialog implements InputSource {

	private JLabel messageLabel;
	private JPanel fieldPanel;
	/**
	 * Holds the text components in the same order as the prompt specs, so slot i of promptAll's
	 * result answers spec i.
	 */
	Vector fields;
	private JScrollPane scrollPane;
	private GridBagConstraints labelConstraints;
	private GridBagConstraints fieldConstraints;
	private JFrame parentFrame;

	// Background color of the input fields.
	private static final Color fieldBackground = new Color(0,60,0);

	public InputDialog2(JFrame parent) {
		super(parent, "Calrira Input", true);
		
		parentFrame = parent;

		setBackground(Color.black);
      	messageLabel = new JLabel("", SwingConstants.CENTER);
      	messageLabel.setOpaque(true);
      	messageLabel.setBackground(Color.black);
      	messageLabel.setForeground(Color.green);
      	messageLabel.setBorder(BorderFactory.createEmptyBorder(7,0,4,0));
      	// The OK button only hides the dialog. Because the dialog is modal, hiding it ends the
      	// blocking show in showCentered and lets promptAll go on to read the fields.
      	Button but = new Button("OK");
      	but.addActionListener(new ActionListener() {
      		public void actionPerformed(ActionEvent ae) {
      			hide();
      		}});
      		Container cp = getContentPane();
      	GridBagLayout gbl = new GridBagLayout();
      	fieldPanel = new JPanel(gbl);
      	fieldPanel.setBorder(BorderFactory.createMatteBorder(10, 0, 10, 0, Color.black));
      	fieldPanel.setBackground(Color.black);
      	scrollPane = new JScrollPane(fieldPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      	scrollPane.setBorder(BorderFactory.createEmptyBorder());
      	fields = new Vector();
      	cp.add(messageLabel, BorderLayout.NORTH);
      	cp.add(scrollPane, BorderLayout.CENTER);
      	cp.add(but, BorderLayout.SOUTH);

		// On opening, focus goes to the first field with the caret after its default text, so
		// typing adds to that text rather than replacing it.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				JTextComponent tc = (JTextComponent)fields.elementAt(0);
				tc.requestFocus();
				tc.setCaretPosition(tc.getText().length());
			}
			public void windowGainedFocus(WindowEvent e) {
				JTextComponent tc = (JTextComponent)fields.elementAt(0);
				tc.setCaretPosition(tc.getText().length());
				tc.requestFocus();
			}
		});
		setResizable(true);

		// Labels sit in column 0, aligned right. Fields sit in column 1, take all extra width and
		// end their row, so each createField call forms one row.
		labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		labelConstraints.anchor = GridBagConstraints.EAST;

		fieldConstraints = new GridBagConstraints();
		fieldConstraints.gridx = 1;
		fieldConstraints.weightx = 1.0;
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
	}

	private void showCentered() {
		pack();
		validate();
		Component parent = getParent();
		Point parentLoc = parent.getLocationOnScreen();

		Dimension parentSize = parent.getSize();
		Dimension mySize = getPreferredSize();
		// The dialog is at least as wide as its parent. With a 600-wide parent, a preferred width
		// of 400 becomes 600 and x equals the parent's x. A preferred width of 800 stays 800 and x
		// sits 100 to the left of the parent.
		int width = (mySize.width < parentSize.width) ?
			parentSize.width : mySize.width;
		int height = mySize.height;

		setSize(width, height);
		setLocation( parentLoc.x + (parentSize.width - width) / 2,
			parentLoc.y + ( parentSize.height - height ) /2);

		// The dialog is modal, so this returns only after the dialog has been hidden.
		show();
	}

	public String prompt(String question, String defaultAnswer, Environment env) {
		String answer = JOptionPane.showInputDialog(parentFrame, question, defaultAnswer);
		
		// A cancelled option pane returns null, which is turned into an empty answer.
		if (answer == null)
			answer = "";

		return answer;
	}


	/**
	 *  Prompts for all of the given specs and returns an array of Strings representing the
	 *  response to the prompts. 
	 */
	public String[] promptAll(String message, PromptSpec ps[], Environment env) {
		// Fields from an earlier call are removed first, so the result holds only this call's
		// answers.
		clearFields();

		if (message == null)
			messageLabel.setText("");
		else
			messageLabel.setText(message);

		JTextComponent tc = null;
		for (int i = 0; i < ps.length; i++) {
			tc = createFieldFor(ps[i]);
			fields.addElement(tc);
		}

		// tc is the last field created, so only Enter in the last field closes the dialog. With no
		// specs, tc stays null and no listener is added.
		if (tc instanceof JTextField) {
			((JTextField)tc).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					hide();
				}
			});
		}

		showCentered();

		int size = fields.size();
		String s[] = new String[size];
		String val;
		for (int i = 0; i < size; i++) {
			tc = (JTextComponent)fields.elementAt(i);
			val = tc.getText();
			// Null text becomes an empty string, so each slot in the returned array is non-null.
			if (val == null)
				val = "";
			s[i] = val;
		}

		return s;
	}


	/** Removes all fields and resets the fields vector */
	private void clearFields() {
		fieldPanel.removeAll();
		fields.clear();
	}


	/** Creates an input area with a descriptive label for the field specified by spec. */
	private JTextComponent createFieldFor(PromptSpec spec) {
		return createField(spec.prompt, spec.defaultValue);
	}


	/** Creates a JLabel (if inputName != null) and JTextField to prompt an input field */
	private JTextComponent createField(String inputName, String defaultValue) {
		JTextComponent ret;
        // A null prompt gives a field with no label, and the field still goes in column 1.
        if (inputName != null) {
			JComponent label = new JLabel(inputName, SwingConstants.RIGHT);
			label.setBorder(BorderFactory.createMatteBorder(3, 7, 3, 7, Color.black));
			label.setOpaque(true);
			label.setBackground(Color.black);
			label.setForeground(Color.green);
			fieldPanel.add(label, labelConstraints);
        }

        ret = new JTextField( );
        ret.setBackground(fieldBackground);
        ret.setOpaque(true);
        ret.setForeground(Color.green);
        ret.setCaretColor(Color.yellow);
        ret.setBorder(BorderFactory.createMatteBorder(3, 0, 3, 7, Color.black));

        ((JTextField)ret).setColumns(20);
        // Without a default value the field starts empty.
        if (defaultValue != null)
          ret.setText(defaultValue);
		
		fieldPanel.add(ret, fieldConstraints);
        return ret;
   }
}
