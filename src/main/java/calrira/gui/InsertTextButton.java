package calrira.gui;

import java.awt.Button;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button that, when pressed, inserts some text into an input area of
 * the interactive panel specified by the ActiveFieldProvider, wrapping
 * already selected text if requested.
 *
 * After the insertion, the caret will be positioned
 * according to the following rules:
 *
 *  If the caretOffset passed into the constructor is 0, then:
 *  - If no text is selected, the caret position will be right after
 *    the text inserted with insertBefore.
 *  - If text is selected, but wrapBefore is null, the caret position
 *    will be right after the text inserted with insertBefore.
 *  - If text is selected and wrapBefore is not null, the caret position
 *    will be right after the text inserted with wrapBefore.
 *
 *  If the caretOffset passed in is not 0, the caret is placed this many
 *  characters past the end of the inserted text.
 */
public class InsertTextButton extends Button {

	private String beforeText;
	private String afterText;
	private String wrapStart, wrapEnd;
	private ActiveFieldProvider fieldSource;
	private int caretOffset;

	/** 2-text operation -- insertBefore is inserted before the selection, insertAfter is 
	 *  inserted after the selection.  The caret will be positioned right after insertBefore.
	 */
	public InsertTextButton(String label, String insertBefore, String insertAfter,
		ActiveFieldProvider source) {
		super(label);
		beforeText = insertBefore;
		afterText = insertAfter;
		wrapStart = null;
		wrapEnd = null;
		fieldSource = source;
		caretOffset = 0;
		registerListener();
	}


	/** 4-text operation -- wrapBefore is inserted before the selection, wrapAfter is 
	 * inserted after the selection.  If there is no active selection, insertBefore and insertAfter
	 * are wrapped around the caret position.  If wrapCaretOffset is not 0, the caret is placed
	 * that many characters past the end of the inserted text.
	 */
	public InsertTextButton(String label, String insertBefore, String insertAfter,
		String wrapBefore, String wrapAfter, int wrapCaretOffset, ActiveFieldProvider source) {
		super(label);
		beforeText = insertBefore;
		afterText = insertAfter;
		wrapStart = wrapBefore;
		wrapEnd = wrapAfter;
		fieldSource = source;
		caretOffset = wrapCaretOffset;
		registerListener();
	}


	private void registerListener() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				TextComponent field = fieldSource.getActiveField();
				String text = field.getText();
				int start = field.getSelectionStart();
				int end = field.getSelectionEnd();
				int position;
				
				// The wrap texts are used only when there is a non-empty selection and wrapStart
				// was given. Otherwise beforeText and afterText are used.
				if ((start - end != 0) && (wrapStart != null)) {
					// For example, "abc" with "b" selected (1 to 2) and wraps "(" and ")" becomes
					// "a(b)c". With caretOffset 0 the caret lands at 2, just inside "(".
					field.setText(text.substring(0,start) + wrapStart + text.substring(start,end) +
						wrapEnd + text.substring(end));
					if (caretOffset == 0) {
						position = start + wrapStart.length();
					}
					else
						position = end + wrapStart.length() + wrapEnd.length() + caretOffset;
					field.setCaretPosition(position);
					// Start and end are set to the same position, so no selection remains and the
					// next press sees an empty selection.
					field.setSelectionStart(position);
					field.setSelectionEnd(position);
				}
				else {
					// With no selection, substring(start,end) is empty, so the two texts surround
					// the caret. For example, "ab" with the caret at 1 and "[" and "]" gives
					// "a[]b" with the caret at 2.
					field.setText(text.substring(0,start) + beforeText + text.substring(start,end) +
						afterText + text.substring(end));
					if (caretOffset == 0) {
						position = start + beforeText.length();
					}
					else
						position = end + afterText.length() + beforeText.length() + caretOffset;
					field.setCaretPosition(position);
					field.setSelectionStart(position);
					field.setSelectionEnd(position);
					
				}

				// Pressing the button took the focus, so it is handed back to the edited field.
				field.requestFocus();
			}
		});
	}

}
