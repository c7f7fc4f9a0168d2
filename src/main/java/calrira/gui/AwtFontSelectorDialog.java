/*
 * Modal AWT dialog for picking a font's point size and whether it is bold. The constructor stores
 * the starting font and builds the widgets once. showCentered copies that font into the fields,
 * centers the dialog over its parent and blocks in show until something hides it. Enter in the
 * size field or the OK button rebuilds the font from the fields before hiding, while Cancel hides
 * without touching it. After the dialog closes, getFont returns either the new font or the
 * unchanged one.
 */
package calrira.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AwtFontSelectorDialog extends Dialog {
	private TextField sizeField;
	private Button okButton, cancelButton;
	private Checkbox boldCheckbox;
	private Font font;
	
	public AwtFontSelectorDialog(Frame parent, Font initFont) {
		super(parent, "Font Selector", true);
		font = initFont;
		buildLayout();
	}
	
	private void buildLayout() {
		Panel panel = new Panel(new GridLayout(3, 1, 0, 5));
		panel.add(new Label("Font Size (points)"));
		
		// Shared by Enter in the size field and by the OK button. The font is rebuilt before hide,
		// so it is ready as soon as the blocking show returns.
		ActionListener okList = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				applyFont();
				hide();
			}
		};
		
		sizeField = new TextField(3);
		sizeField.addActionListener(okList);
		panel.add(sizeField);
		
		boldCheckbox = new Checkbox("Bold", false);
		panel.add(boldCheckbox);
		
		add(panel, BorderLayout.CENTER);
		
		panel = new Panel(new FlowLayout(FlowLayout.RIGHT));
		
		okButton = new Button("OK");
		okButton.addActionListener(okList);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Cancel leaves the font field as it was, so getFont still returns the font from
				// before the dialog opened.
				hide();
			}
		});
		
		panel.add(okButton);
		panel.add(cancelButton);
		add(panel, BorderLayout.SOUTH);
		
		pack();
	}
	
	private void applyFont() {
		int style = 0;
		if (boldCheckbox.getState())
			style = Font.BOLD;
			
		// The family name is kept, but the style is only ever plain or bold, so a starting font
		// that was italic loses its italic here.
		font = new Font(font.getName(), style, getFontSize());
	}
	
	// Returns 12 if there is not a valid size entered
	public int getFontSize() {
		int size = 12;
		try {
			// Trimming lets " 14 " parse as 14. Empty or non-numeric text leaves the default in
			// place.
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
			// Only the bold bit is tested, so a font that is both bold and italic still ticks the
			// box.
			if ((font.getStyle() & Font.BOLD) == 0)
				boldCheckbox.setState(false);
			else
				boldCheckbox.setState(true);
		}
		
		sizeField.setText(Integer.toString(size));
	}
	
	public void showCentered() {
		updateFields();
		
		Component parent = this.getParent();
		Point parentLoc = parent.getLocationOnScreen();
		Dimension parentSize = parent.getSize();
		Dimension size = this.getSize();
		
		// For example, a parent at (100, 50) sized 800x600 and a dialog sized 200x150 give the
		// point (400, 275).
		this.setLocation(parentLoc.x + (parentSize.width - size.width)/2, 
			parentLoc.y + (parentSize.height - size.height)/2);
		
		// Selecting the current size lets typing replace it instead of appending to it.
		sizeField.selectAll();
			
		show();
	}
	
}
