/*
 * Shows three narrow text fields for hour, minute and second, filled from the current local time
 * when the panel is built. getTime reads them back as one colon-separated string. The main method
 * is a standalone test that prints the entered time when its window closes.
 */
package calrira.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

/**
 * This panel allows the user to enter a time.
 */

public class TimeEntryPanel extends Panel {
   private TextField hourField, minuteField, secondField;

   public TimeEntryPanel() {
      super();
      buildUi();
   }



   private void buildUi() {
      setLayout(new FlowLayout());

      Calendar c = Calendar.getInstance();

      hourField = new TextField(2);
      // HOUR_OF_DAY gives a 24-hour value, so 3 pm fills the field with "15".
      int hour = c.get(Calendar.HOUR_OF_DAY);

      hourField.setText(padLeft(Integer.toString(hour), 2));

      minuteField = new TextField(2);
      int minute = c.get(Calendar.MINUTE);
      // Single-digit values get a leading zero: minute 7 becomes "07".
      minuteField.setText(padLeft(Integer.toString(minute), 2));

      secondField = new TextField(2);
      int second = c.get(Calendar.SECOND);
      secondField.setText(padLeft(Integer.toString(second), 2));

      Panel panel1 = new Panel(new GridLayout(2, 1));
      panel1.add(new Label("Hour"));
      panel1.add(hourField);
      add(panel1);

      Panel panel2 = new Panel(new GridLayout(2, 1));
      panel2.add(new Label("Min"));
      panel2.add(minuteField);
      add(panel2);

      Panel panel3 = new Panel(new GridLayout(2, 1));
      panel3.add(new Label("Sec"));
      panel3.add(secondField);
      add(panel3);
   }



   /**
    * Returns a string representing this time in hh:mm:ss format
    */
   public String getTime() {
      // Each field is padded again on read because the user may have typed a single digit. For
      // example, "9", "5" and "30" give "09:05:30". Longer or non-numeric text passes through
      // unchanged.
      return new StringBuffer().append(padLeft(hourField.getText(), 2))
                                .append(":")
                                .append(padLeft(minuteField.getText(), 2))
                                .append(":")
                                .append(padLeft(secondField.getText(), 2))
                                .toString();
   }



   /**
    * Left-pads the specified string with leading zeros so it is a minimum of
    * <code>len</code> characters long.
    */
   private String padLeft(String s, int len) {
      int slen = s.length();

      // Prepends len minus slen zeros: an empty string with len 2 becomes "00". A string already
      // at least len long is returned as is.
      if (slen < len) {
         StringBuffer sb = new StringBuffer();

         for (int i=0; i<len-slen; i++)
            sb.append("0");

         sb.append(s);

         return new String(sb);
      }
      else
         return s;
   }




   /**
    * This code tests this panel.
    */
   public static void main(String[] args) {
      final TimeEntryPanel panel = new TimeEntryPanel();
      Frame frame = new Frame("TimeEntryPanel");
      frame.setLayout(new BorderLayout());
      frame.add(panel, BorderLayout.CENTER);
      frame.pack();

      frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               // The time is printed just before exit, so closing the window is the only point
               // where the result is shown.
               System.out.println(panel.getTime());
               System.exit(0);
            }
         }
      );
      frame.setVisible(true);
   }
}
