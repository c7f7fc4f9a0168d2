package calrira.gui;

import java.awt.TextComponent;

/**
 * Names the input field that text should currently go into, for example
 * the field an InsertTextButton inserts into.
 */
public interface ActiveFieldProvider {

   /**
    * Returns the input field that is active now.
    */
   public TextComponent getActiveField();
}
