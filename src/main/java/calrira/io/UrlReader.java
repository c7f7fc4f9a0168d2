/*
 * Reads the whole content of a URL into one string, or returns null when it cannot. The charset
 * comes from the caller, else from the Content-Type header, else the platform default. The text is
 * then copied in chunks of BUFFER_SIZE characters.
 */
package calrira.io;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlReader {

   /**
    * Used both as the BufferedReader size and as the chunk size of each read call.
    */
   private static final int BUFFER_SIZE = 32768;

   public static String readUrl(String spec, String encoding, Environment env)
					   throws ParseException {
      URLConnection urlCon = null;
      URL url = null;
      StringBuffer sb;

      try {
         url = new URL(spec);

         // A null env skips the security check, so this can be called outside an evaluation.
         if (env != null)
            env.getSecurityChecker().checkUrlRead(url);

         urlCon = url.openConnection();
         
         if (encoding == null) {
            // See if the URL content type indicates the character encoding
            String contentType = urlCon.getHeaderField("Content-Type");
            // contentType maybe ... "text/xml; charset=foo"
            if (contentType != null) {
                // Same parsing as LineEnumeration: for text/xml; charset=ISO-8859-1, skipping the
                // 8 characters of charset= leaves ISO-8859-1.
                int pos = contentType.indexOf("charset=");
                if (pos != -1) {
                    encoding = contentType.substring(pos+8).trim();
                    if (encoding.length() == 0)
                        encoding = null;
                }
            }
         }
            
         InputStreamReader instream;
         if (encoding == null)
            instream = new InputStreamReader(urlCon.getInputStream());
         else
            instream = new InputStreamReader(urlCon.getInputStream(), encoding);

         BufferedReader r = new BufferedReader(instream, BUFFER_SIZE);
         char[] cbuf = new char[BUFFER_SIZE];
         int nRead;

         sb = new StringBuffer();

         // read returns the count of chars filled, at most BUFFER_SIZE, or -1 at the end. Only
         // that count is appended because a chunk may be partial.
         while ( (nRead = r.read(cbuf, 0, BUFFER_SIZE)) != -1) {
            sb.append(cbuf, 0, nRead);
         }

         // The specific catches below precede IOException because both exception types extend it.
         // Each failure prints to standard error and returns null.
         r.close();
      } catch (MalformedURLException e) {
         System.err.println ("Malformed URL: " + spec);
         return null;
      } catch (UnsupportedEncodingException uee) {
         System.err.println ("File encoding \"" + encoding + "\"is not supported when reading " + spec);
         return null;
      } catch (IOException e) {
         System.err.println ("Could not open " + url);
         return null;
      }

      return new String(sb);
   }
}
