/*
 * Swing version of the modal font dialog: it edits a point size and a bold flag for a starting
 * font. The widgets are built once in the constructor. Each showCentered call reloads them from
 * the current font and blocks until the dialog is hidden. Enter in the size field and OK share one
 * listener that replaces the font before hiding, while Cancel only hides. Callers then read the
 * outcome through getFont.
 */
package calrira.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SwingFontSelectorDialog extends JDialog {
	private JTextField sizeField;
	private JButton okButton, cancelButton;
	private JCheckBox boldCheckbox;
	private Font font;
	
	public SwingFontSelectorDialog(JFrame parent, Font initFont) {
		super(parent, "Font Selector", true);
		font = initFont;
		buildLayout();
	}
	
	private void buildLayout() {
		JPanel panel = new JPanel(new GridLayout(3, 1, 0, 5));
		panel.add(new Label("Font Size (points)"));
		
		// The listener applies the fields before hiding, so the font is already updated when the
		// caller's blocking show returns.
		ActionListener okList = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				applyFont();
				hide();
			}
		};
		
		sizeField = new JTextField(3);
		sizeField.addActionListener(okList);
		panel.add(sizeField);
		
		boldCheckbox = new JCheckBox("Bold", false);
		panel.add(boldCheckbox);
		
		getContentPane().add(panel, BorderLayout.CENTER);
		
		panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		okButton = new JButton("OK");
		okButton.addActionListener(okList);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Hiding without applying keeps the previous font, which is what getFont will
				// return.
				hide();
			}
		});
		
		panel.add(okButton);
		panel.add(cancelButton);
		getContentPane().add(panel, BorderLayout.SOUTH);
		
		pack();
	}
	
	private void applyFont() {
		int style = 0;
		if (boldCheckbox.isSelected())
			style = Font.BOLD;
			
		// Only plain or bold can result, so any italic in the starting font is dropped. The family
		// name is carried over.
		font = new Font(font.getName(), style, getFontSize());
	}
	
	// Returns 12 if there is not a valid size entered
	public int getFontSize() {
		int size = 12;
		try {
			// Surrounding spaces are trimmed first, so " 18 " gives 18. Blank or non-numeric text
			// keeps 12.
			size = Integer.parseInt(sizeField.getText().trim());
		} catch (NumberFormatException nfe) {
		}
		
		return size;
	}
	
	public Font getFont() {
		return font;
	}
	
	// Sets the fields from the current font
	public void updateFields() {
		int size = 12;
		if (font != null) {
			size = font.getSize();
			// Only the bold bit is checked: a bold-italic font selects the box, and an italic-only
			// font clears it.
			boldCheckbox.setSelected((font.getStyle() & Font.BOLD) != 0);
		}
		
		sizeField.setText(Integer.toString(size));
	}
	
	public void showCentered() {
		updateFields();
		
		Component parent = this.getParent();
		Point parentLoc = parent.getLocationOnScreen();
		Dimension parentSize = parent.getSize();
		Dimension size = this.getSize();
		
		// For example, a parent at (0, 0) sized 1000x700 and a dialog sized 300x200 place the
		// dialog at (350, 250).
		this.setLocation(parentLoc.x + (parentSize.width - size.width)/2, 
			parentLoc.y + (parentSize.height - size.height)/2);
		
		// Selecting the whole size means the first keystroke replaces the old value.
		sizeField.selectAll();
			
		show();
	}
	
}
