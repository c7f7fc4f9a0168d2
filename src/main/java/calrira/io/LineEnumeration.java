/*
 * Lazy sequence of the lines of a URL's content, exposed as an expression that evaluates to
 * itself. Construction parses the URL, passes it to the security checker, and stores the URL
 * string and any encoding as children. Each call to enumerate checks the URL again and opens a
 * fresh LineReader. The reader returns one line per nextMatch and closes its stream at the end or
 * on release.
 */
package calrira.io;

import calrira.expr.ArgumentException;
import calrira.expr.StringExpression;
import calrira.expr.EnumerableExpression;
import calrira.expr.Enumerator;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.NonTerminalExpression;
import calrira.expr.ParseException;
import calrira.rule.MatchContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/*
 * 
 * This represents an enumerable resource
 * of lines
 */
public class LineEnumeration extends NonTerminalExpression implements EnumerableExpression {

   /**
    * Parsed once from the first child in the constructor and reused by every enumeration.
    */
   private URL url; // url to read

   /**
    * Package-private, so lines[url] in IOFunctionSource is how one is built. A non-string argument
    * or an unparsable URL raises ArgumentException before any child is added.
    */
   LineEnumeration(Expression e, Environment env)
					throws ArgumentException, ParseException {
      super(1);

      if (e instanceof StringExpression) {
         String startStr = ((StringExpression)e).getValue();
         try {
            url = new URL(startStr);
            env.getSecurityChecker().checkUrlRead(url);
         } catch (MalformedURLException mue) {
            throw new ArgumentException("LineEnumeration:  Malformed URL " + startStr, this);
         }

         addChild(e);
      } else
         throw new ArgumentException("Argument to LineEnumeration constructor must be a string that evaluates to a URL.", this);
   }

   /**
    * The encoding child is stored without checks; enumerate raises an ArgumentException if it is
    * not a string.
    */
   LineEnumeration(Expression e, Expression enc, Environment env) 
                    throws ArgumentException, ParseException {
      super(2);

      if (e instanceof StringExpression) {
         try {
            url = new URL(((StringExpression)e).getValue());
            env.getSecurityChecker().checkUrlRead(url);
         } catch (MalformedURLException mue) {
            throw new ArgumentException("LineEnumeration:  Malformed URL " + ((StringExpression)e).getValue(), this);
         }

         addChild(e);
         addChild(enc);
      } else
         throw new ArgumentException("Argument to LineEnumeration constructor must be a string that evaluates to a URL.", this);
   }

   /**
    * Evaluation yields the enumeration itself, so no I/O happens until enumerate.
    */
   public Expression evaluate(Environment env) {
      return this;
   }

   public boolean isConstant() {
      return false;
   }

   /**
    * Identity only: two enumerations built from the same URL string are still not equivalent.
    */
   public boolean isEquivalent(Expression e, MatchContext matchContext,
		  Environment env, boolean beStrict) {
      return this == e;
   }

   /**
    * Every call opens a new connection, so enumerating twice reads the resource twice from the
    * start.
    */
   public Enumerator enumerate(Environment env) throws ExpressionException {
      String enc = null;

      // Only the two-argument form has a second child holding the encoding.
      if(getArgCount()>=2) {
	 Expression e2 = getArg(1);
	 if (!(e2 instanceof StringExpression))
            throw new ArgumentException("Second argument to LineEnumeration must be a string representing an encoding.", this);
         enc = ((StringExpression)e2).getValue();
      }

      env.getSecurityChecker().checkUrlRead(url);

      return new LineReader(this, url, enc, env);
   }

   public String getTypeName() {
      return TYPE_NAME;
   }

   public static final String TYPE_NAME = "LineEnumeration";

   /**
    * One open pass over the content. r is null when opening failed or once the stream has been
    * closed.
    */
   private static class LineReader implements Enumerator {

      private BufferedReader r;
      private URLConnection con;
      private Expression source;

      private LineReader(Expression source, URL url, String enc, Environment env)
             throws IoEvaluationException, ParseException {
         this.source = source;
         env.getSecurityChecker().checkUrlRead(url);

         InputStreamReader instream = null;

         try {
            con = url.openConnection();
            
            if (enc == null) {
               // See if the URL content type indicates the character encoding
               String contentType = con.getHeaderField("Content-Type");
               // contentType maybe ... "text/xml; charset=foo"
               if (contentType != null) {
                  // For text/html; charset=utf-8, indexOf finds charset=, skipping its 8
                  // characters leaves utf-8, and trim drops surrounding spaces.
                  int pos = contentType.indexOf("charset=");
                  if (pos != -1) {
                     enc = contentType.substring(pos+8).trim();
                     // A bare charset= with nothing after it falls back to the platform default.
                     if (enc.length() == 0)
                        enc = null;
                  }
               }
            }
               
            if (enc == null)
               instream = new InputStreamReader(con.getInputStream());
            else
               instream = new InputStreamReader(con.getInputStream(), enc);

            r = new BufferedReader(instream, 32768);
         } catch (UnsupportedEncodingException uee) {
            // Open failures are only printed to standard error; r stays null, so the enumeration
            // yields no lines.
            System.err.println ("File encoding \"" + enc + "\"is not supported when reading " + url);
         } catch (IOException iox) {
            System.err.println ("Could not open " + url);
         }
      }

      /**
       * Returns the next line as a string expression, or null at the end and on every later call.
       */
      public Expression nextMatch(Environment env) throws IoEvaluationException {
         if (r == null)
            return null;

         try {
            String line = r.readLine();
            // At end of input the stream is closed right away instead of waiting for release.
            if (line == null) {
               r.close();
               r = null; // so that release() won't close again.
               return null;
            }
            return new StringExpression(line);
         } catch (IOException iox) {
            // A read error partway through is raised against the LineEnumeration that started the
            // read.
            throw new IoEvaluationException(
                     "LineEnumeration: error in read: " + iox.toString(),
                     source);
         }
      }

      /**
       * Works after the end, after a failed open and on repeated calls, because r is null in those
       * cases. Close errors are dropped.
       */
      public void release() {
         try {
            if (r != null) {
               r.close();
               r = null;
            }
         } catch (IOException iox) {} // ignore this
         con = null;
         source = null;
      }
   }
}
