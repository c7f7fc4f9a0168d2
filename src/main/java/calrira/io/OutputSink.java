package calrira.io;

import java.io.OutputStream;

/*
 *  A generic interface to implement in order to receive output
 *  for the Calrira environment.
 */
public interface OutputSink
{
   public void output(String s);
   public void outputln(String s);

   /**
    * Gives byte-level access for output that is not text.
    */
   public java.io.OutputStream getRawOutputStream();
}
