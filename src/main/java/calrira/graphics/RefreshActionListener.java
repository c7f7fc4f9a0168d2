/*
 * Turns any action event it receives into a refresh call on the PrintableSource given at
 * construction, ignoring the event's own contents.
 */
package calrira.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RefreshActionListener implements ActionListener {
    private PrintableSource target;

    public RefreshActionListener(PrintableSource target) {
        this.target = target;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        target.refresh();
    }
}
