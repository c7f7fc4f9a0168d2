/*
 * Singleton OutputSink that writes to standard output: output adds no newline, outputln adds one,
 * and the raw stream is System.out itself.
 */
package calrira.io;

import java.io.OutputStream;

public class ConsoleOutput implements OutputSink {
   public final static ConsoleOutput INSTANCE = new ConsoleOutput();

   private ConsoleOutput(){}

   public void output(String s) {
      System.out.print(s);
   }

   public void outputln(String s) {
      System.out.println(s);
   }

   public OutputStream getRawOutputStream() {
      return System.out;
   }
}
