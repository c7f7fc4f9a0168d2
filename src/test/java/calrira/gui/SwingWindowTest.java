/*
 * Runs the same steps as the AWT window test, but on the Swing calculator window built as
 * SwingInteractivePanel.main builds it. Each user action runs on the event dispatch thread through
 * onEdt. waitForOutput polls the JTextPane until its text is exactly the expected text, and that
 * text grows from step to step. Enter is sent with postActionEvent, and the mode change is made by
 * clicking the menu item.
 */
package calrira.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Drives the Swing window, built as SwingInteractivePanel.main builds it (needs a display, e.g.
 * xvfb-run): a conversion, a history step, an empty input and an evaluation in one-line mode.
 */
public class SwingWindowTest
{
    private SwingInteractivePanel panel;
    private JTextPane output;

    @Test
    public void windowEvaluatesConvertsAndStepsThroughHistory() throws Exception
    {
        panel = new SwingInteractivePanel(0);
        final JFrame frame = SwingInteractivePanel.initializeFrame(panel, true);
        panel.getController().handleArguments(new String[0]);
        // The first JTextPane found depth first is taken as the output pane.
        output = (JTextPane) find(panel, JTextPane.class);
        try {
            String shown = output.getText();

            // Conversion mode: From and To, then Enter.
            onEdt(new Runnable() { public void run() {
                panel.inputField.setText("3 feet");
                panel.toField.setText("m");
                // postActionEvent notifies the field's action listeners as Enter would.
                panel.inputField.postActionEvent();
            }});
            // 3 feet is 3 × 0.3048 = 0.9144 m. It is shown after a blank line and an echo of the
            // input.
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
                // The empty Enter, the click on One-Line and the new input run in one event-thread
                // task, in this order.
                panel.inputField.postActionEvent();
                menuItem(frame.getJMenuBar(), "One-Line").doClick();
                panel.inputField.setText("1/3 + 1/6");
                panel.inputField.postActionEvent();
            }});
            // 1/3 + 1/6 directly follows the conversion, so the empty Enter added no text.
            waitForOutput(shown + "\n\n1/3 + 1/6\n1/2 (exactly 0.5)");
            assertEquals(InteractiveView.ONE_LINE, panel.getController().getMode());
        } finally {
            frame.dispose();
        }
    }

    /** Waits (at most 20 s) until the output pane shows exactly the expected text. */
    private String waitForOutput(String expected) throws Exception
    {
        // Polls every 50 ms for up to 20 s. A final mismatch is reported by assertEquals.
        long end = System.currentTimeMillis() + 20000;
        while (!output.getText().equals(expected) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(expected, output.getText());
        return expected;
    }

    private void pressKey(final int code) throws Exception
    {
        onEdt(new Runnable() { public void run() {
            // The KEY_PRESSED event is given straight to the field's listeners, with no focus
            // needed.
            KeyEvent ke = new KeyEvent(panel.inputField, KeyEvent.KEY_PRESSED,
                                       System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener kl : panel.inputField.getKeyListeners())
                kl.keyPressed(ke);
        }});
    }

    private static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    private static JMenuItem menuItem(JMenuBar bar, String text)
    {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++)
                if ((m.getItem(j) != null) && text.equals(m.getItem(j).getText()))
                    return m.getItem(j);
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Returns the first component of the type, searching depth first, or null.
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
