/*
 * Builds the AWT calculator window the way InteractivePanel.main does and checks the exact text of
 * its output area. Each user action is sent on the event dispatch thread through onEdt, and
 * waitForOutput then polls from the test thread until the result appears. The expected text is
 * built up step by step: each step appends to the text confirmed by the step before, so it also
 * proves that nothing extra was printed. The frame is disposed in finally.
 */
package calrira.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

/**
 * Drives the AWT window, built as InteractivePanel.main builds it (needs a display, e.g.
 * xvfb-run): a conversion, a history step, an empty input and an evaluation in one-line mode.
 */
public class AwtWindowTest
{
    private InteractivePanel panel;
    private TextArea output;

    @Test
    public void windowEvaluatesConvertsAndStepsThroughHistory() throws Exception
    {
        panel = new InteractivePanel(0);
        final Frame frame = InteractivePanel.initializeFrame(panel, true);
        panel.getController().handleArguments(new String[0]);
        // The first TextArea found depth first is taken as the output area.
        output = (TextArea) find(panel, TextArea.class);
        try {
            // The initial text (whatever the controller prints at start) is kept, so later checks
            // only append what each step adds.
            String shown = output.getText();

            // Conversion mode: From and To, then Enter.
            onEdt(new Runnable() { public void run() {
                panel.inputField.setText("3 feet");
                panel.toField.setText("m");
                enter();
            }});
            // Each entry adds a blank line, an echo of the input and the result: 3 feet is 3 ×
            // 0.3048 = 0.9144 m. The input field is cleared afterwards.
            shown = waitForOutput(shown + "\n\n3 feet -> m\n0.9144");
            assertEquals("", panel.inputField.getText());

            // Up steps back to the entry, Down clears the fields again.
            pressKey(KeyEvent.VK_UP);
            assertEquals("3 feet", panel.inputField.getText());
            assertEquals("m", panel.toField.getText());
            pressKey(KeyEvent.VK_DOWN);
            assertEquals("", panel.inputField.getText());

            // An empty input adds nothing; the next evaluation follows the conversion directly.
            onEdt(new Runnable() { public void run() {
                // The empty Enter, the mode switch and the next input run as one task on the event
                // thread, so their order is fixed.
                enter();
                MenuItem item = menuItem(frame.getMenuBar(), "One-Line");
                item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "One-Line"));
                panel.inputField.setText("1/3 + 1/6");
                enter();
            }});
            // The text follows the conversion with nothing between, which shows the empty Enter
            // printed nothing. 1/3 + 1/6 = 1/2 is printed as an exact fraction with its decimal.
            waitForOutput(shown + "\n\n1/3 + 1/6\n1/2 (exactly 0.5)");
            assertEquals(InteractiveView.ONE_LINE, panel.getController().getMode());
        } finally {
            frame.dispose();
        }
    }

    /** Enter in the input field. */
    private void enter()
    {
        // Sending an ACTION_PERFORMED event to the field is how the test presses Enter.
        panel.inputField.dispatchEvent(new ActionEvent(panel.inputField,
                                                       ActionEvent.ACTION_PERFORMED, ""));
    }

    /** Waits (at most 20 s) until the output area shows exactly the expected text. */
    private String waitForOutput(String expected) throws Exception
    {
        // Polls every 50 ms for up to 20 s. The final assertEquals reports the difference if time
        // runs out. The expected text is returned so the next step can build on it.
        long end = System.currentTimeMillis() + 20000;
        while (!output.getText().equals(expected) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(expected, output.getText());
        return expected;
    }

    private void pressKey(final int code) throws Exception
    {
        onEdt(new Runnable() { public void run() {
            // The event goes straight to each key listener, so it needs no keyboard focus and no
            // real key press.
            KeyEvent ke = new KeyEvent(panel.inputField, KeyEvent.KEY_PRESSED,
                                       System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener kl : panel.inputField.getKeyListeners())
                kl.keyPressed(ke);
        }});
    }

    private static void onEdt(Runnable r) throws Exception
    {
        EventQueue.invokeAndWait(r);
    }

    /**
     * Finds a menu item by its label across all menus. A missing item fails the test at once.
     */
    private static MenuItem menuItem(MenuBar bar, String label)
    {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            Menu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++)
                if (label.equals(m.getItem(j).getLabel()))
                    return m.getItem(j);
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Depth-first search that returns the first component of the given type, or null if there is
     * none.
     */
    private static Component find(Container c, Class type)
    {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                return k;
            if (k instanceof Container) {
                Component found = find((Container) k, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
