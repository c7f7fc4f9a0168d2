package calrira.text;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/** This class contains a method which translates text using one of
    several machine translation services. */

public class Translator {
   private String fromLang;
   private String toLang;


   // ---------- CONSTANTS ----------

   private final static boolean cookieHandlerDisabled = false;
   /**
    * This is set once installCookieHandler has run, whether or not the default handler could
    * actually be changed.
    */
   private static boolean cookieHandlerSet = false;

   private final static String systranBoxUrlString = System.getProperty("calrira.services.url", "http://www.systranbox.com") + "/systran/box";
   private final static String systranUrlString = System.getProperty("calrira.services.url", "http://www.systranet.com") + "/sai";

   private final static int bufferSize = 1024;


   // ---------- MEMBER VARIABLES ----------


   private static URL systranBoxUrl;

   static {
      // If the URL cannot be built, systranBoxUrl stays null.
      try {
         systranBoxUrl = new URL(systranBoxUrlString);
      } catch (MalformedURLException mue) {
         System.err.println("Malformed URL exception: " + mue);
      }
   }


   /** Create a translator from the fromLang to the toLang, using two-letter
       language abbreviations. */
   public Translator(String fromLang, String toLang) {
      // The codes are not checked here. They are used as given in each request.
      this.fromLang = fromLang;
      this.toLang = toLang;
   }


   /** Translate the string s from the translator's from language to its
       to language.  Returns null on failure. */
   public String translate(String s) {
      // If the languages are the same...
      if (fromLang.equals(toLang)) {
         // Equal codes return the input without any network access. A null fromLang throws
         // NullPointerException.
         return s; // leave the string alone.
      } else {
         return systranTranslate(s);
      }
   }


   /** Translate using the Babelfish translation service. */
   public String babelfishTranslate(String s) {
      URL u;
      URLConnection connection;
      DataOutputStream dos;
      BufferedReader br;
      StringBuffer sb = null;
      boolean arrivedTranslation = false;
      boolean inTranslation = false;
      boolean translationDone = false;

      try {
         u = new URL(System.getProperty("calrira.services.url", "http://babelfish.altavista.com") + "/cgi-bin/translate");
      } catch (MalformedURLException mue) {
         System.err.println("Malformed URL exception: " + mue);
         return null;
      }

      // Open the connection
      try {
         connection = u.openConnection();
         connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.1.6) Gecko/20091216 Fedora/3.5.6-1.fc12 Firefox/3.5.6");
      } catch (IOException ioe) {
         System.err.println("Could not open connection. " + ioe);
         return null;
      }

      // Output must be enabled before getOutputStream is called, or the connection will not accept
      // a request body.
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);

      String query;

      // Compose the query
      String utf8s = s;
      // The one-argument URLEncoder.encode uses the platform default encoding, so non-ASCII text
      // is encoded in that charset, not necessarily UTF-8.
      query = "urltext=" + URLEncoder.encode(utf8s);
      query = query + "&lp=" + URLEncoder.encode(fromLang) + '_' + URLEncoder.encode(toLang);
      query = query + "&doit=done";

      try {
         dos = new DataOutputStream(connection.getOutputStream());
      } catch (IOException ioe) {
         System.err.println("Could not get output stream " + ioe);
         return null;
      }

      // Write the data to the server
      try {
         // writeBytes keeps only the low byte of each char. That loses nothing here, because every
         // part of the query has been URL-encoded to ASCII.
         dos.writeBytes(query);
         dos.flush();
      } catch (IOException ioe) {
         System.err.println("Could not write data to output stream " + ioe);
         // A write failure returns an empty string rather than null.
         return "";
      }

      try {
         dos.close();
      } catch (IOException ioe) {
         System.err.println("Could not close output stream.  Now that's weird. " + ioe);
      }


      // Get the response

      try {
         // The response is decoded with the platform default charset.
         br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      } catch (IOException ioe) {
         System.err.println("Could not get input stream " + ioe);
         return null;
      }

      try {
         String aLine;
         int location;

         // Collected lines keep their spacing and are joined with no separator.
         while ((aLine = br.readLine()) != null) {
            // There are three things happening in this loop.
            //   1.  We're looking for the results area of the document, and
            //       noting when we've found it.
            //   2.  We're looking for the start of the translated string and
            //       removing the formatting before it.
            //   3.  We're looking for the tag that ends the translated text.


            if (translationDone) {
               // Nothing more to collect.

            } else if (arrivedTranslation) {
               // We're in the results area.  Look for the prefix that
               // precedes the translated text.
               location = aLine.indexOf("helvetica\">");
               // location+11 skips the 11 characters of helvetica"> and lands just after its '>'.
               if (location >= 0) {
                  // Get rid of the formatting that precedes the
                  // translated text.
                  aLine = aLine.substring(location+11);
                  inTranslation = true;
               }

            } else {
               // The results area only counts from the next line on. The prefix is not searched
               // for on the line that holds the marker.
               location = aLine.indexOf("/gifs/clear.gif");
               if (location >= 0) {
                  arrivedTranslation = true;
               }
            }

            if (inTranslation) {
               // If this line contains a tag, stop looking.
               location = aLine.indexOf('<');
               if (location >= 0) {
                  // Keep the text before the tag.
                  if (sb == null) {
                     sb = new StringBuffer(aLine.substring(0, location));
                  } else {
                     sb.append(aLine.substring(0, location));
                  }
                  translationDone = true;
                  inTranslation = false;
                  continue;
               } else {
                  // We want the whole line, so add it to what we have.
                  if (sb == null) {
                     sb = new StringBuffer(aLine);
                  } else {
                     sb.append(aLine);
                  }
               }
            }
         }
      } catch (IOException ioe) {
         System.err.println("Something went wrong in the readLine " + ioe);

         // Return whatever was collected so far.
         return (sb == null) ? null : new String(sb);
      }

      try {
         br.close();
      } catch (IOException ioe) {
         System.err.println("Could not close input stream.  Now that's weird. " + ioe);
      }

      // If all went well, the String buffer should contain
      // the translation.  Turn it into a string and return it.
      return (sb == null) ? null : new String(sb);
   }


   private static void installCookieHandler() {

      // This runs at most once per class load. Both systran methods call it before connecting.
      if (cookieHandlerSet)
         return;

      // Set a null default CookieHandler through reflection; if the class
      // or method doesn't exist, this is silently skipped.
      try {
         Class cookieHandlerClass;
         java.lang.reflect.Method setDefaultMethod;
         cookieHandlerClass = Class.forName("java.net.CookieHandler");
         setDefaultMethod = cookieHandlerClass.getMethod("setDefault", new Class[] { cookieHandlerClass });
         // The Class object is passed as receiver, which is ignored for a static method. Passing
         // null clears the default cookie handler for every URL connection in the JVM.
         setDefaultMethod.invoke(cookieHandlerClass, new Object[] { null });
      } catch (ClassNotFoundException cnfe) {
         // Ignore CookieHandler if it's not defined.
      } catch (NoSuchMethodException nsme) {
         // Ignore if we don't have the method.
      } catch (IllegalAccessException iae) {
      } catch (InvocationTargetException ite) {
      }

      // This is set even after a caught failure, so the reflection is not retried.
      cookieHandlerSet = true;
   }

   /** Translate via the systranbox.com service. */
   public String systranBoxTranslate(String s) {
      URLConnection connection;
      DataOutputStream dos;
      BufferedReader br;
      StringBuffer sb = null;
      boolean arrivedTranslation = false;
      boolean inTranslation = false;
      boolean translationDone = false;

      installCookieHandler();


      // Open the connection
      try {
         // This throws NullPointerException if the static URL could not be built.
         connection = systranBoxUrl.openConnection();
      } catch (IOException ioe) {
         System.err.println("Could not open connection. " + ioe);
         return null;
      }

      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);

      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.1.6) Gecko/20091216 Fedora/3.5.6-1.fc12 Firefox/3.5.6");
      connection.setRequestProperty("Referer", "http://www.systranbox.com/systran/box");

      String query;

      // Compose the query
      String utf8s = null;

      try {
         // The text is percent-encoded as UTF-8. The language codes below are appended without
         // encoding.
         utf8s = UrlEncoder.encode(s, "UTF8");
      } catch (UnsupportedEncodingException usce) {
         System.out.println("Language translations won't work.  This port of Java doesn't support UTF-8 encoding: " + usce);
         // The fallback encodes with the platform default encoding instead.
         utf8s = UrlEncoder.encode(s);
      }

      query = "ttype=text&systran_text=" + utf8s;
      query = query + "&systran_lp=" + fromLang + "_" + toLang;

      query = query + "&systran_id=SystranSoft-en";
      query = query + "&systran_charset=utf-8";

      try {
         dos = new DataOutputStream(connection.getOutputStream());
      } catch (IOException ioe) {
         System.err.println("Could not get output stream " + ioe);
         return null;
      }

      // Write the data to the server
      try {
         // writeBytes keeps only the low byte of each char. The encoded text part is pure ASCII.
         dos.writeBytes(query);
         dos.flush();
      } catch (IOException ioe) {
         System.err.println("Could not write data to output stream " + ioe);
         return "";
      }

      try {
         dos.close();
      } catch (IOException ioe) {
         System.err.println("Could not close output stream.  Now that's weird. " + ioe);
      }

      // Get the response

      String charsetName = null;
      // Example: "text/html; charset=ISO-8859-1" yields ISO-8859-1, since 8 is the length of
      // "charset=".
      String charsetHeader = connection.getHeaderField("Content-Type");
      if (charsetHeader != null) {
         int index = charsetHeader.indexOf("charset=");
         if (index != -1) {
            charsetName = charsetHeader.substring(index + 8).trim();
            if (charsetName.length() == 0) {
               charsetName = null;
            }
         }
      }
      // Without a usable charset parameter the reply is decoded as UTF-8.
      if (charsetName == null) {
         charsetName = "UTF8";
      }


      try {
         if (charsetName == null) {
            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
         } else {
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), charsetName));
         }
      } catch (IOException ioe) {
         System.err.println("Could not get input stream " + ioe);
         return null;
      }

      try {
         String aLine;
         String tag1;

         tag1 = "\"translation\"";  // Tag we're looking for at beginning.

         int location;

         while ((aLine = br.readLine()) != null) {
            // There are three things happening in this loop.
            //   1.  We're looking for the results area of the document, and
            //       noting when we've found it.
            //   2.  We're looking for the start of the translated string and
            //       removing the markup before it.
            //   3.  We're looking for the tag that ends the translated text.

            aLine = aLine.trim();

            // If the line is empty, go to the next one.
            if (aLine.length() == 0)
               continue;

            if (translationDone) {
               // Nothing more to collect.

            } else {
               // The beginning tag might be on the same line as the text,
               // so search for '>' from where the beginning tag was found.
               location = 0;

               // On lines after the one that held tag1, location stays 0, so '>' is searched for
               // from the line start.
               if (arrivedTranslation == false) {
                  // We haven't found 'tag1' yet.
                  location = aLine.indexOf(tag1);
                  if (location >= 0) {
                     arrivedTranslation = true;
                  }
               }

               if (arrivedTranslation && !inTranslation) {
                  // Searching from tag1's position skips any '>' that comes before it on the same
                  // line.
                  location = aLine.indexOf(">", location);
                  if (location >= 0) {
                     // We're in the translation part.
                     // First, get rid of all the extra bits.
                     aLine = aLine.substring(location+1);
                     inTranslation = true;
                  }
               }
            }

            if (inTranslation) {
               // If this line contains a tag, stop looking.
               location = aLine.indexOf('<');
               // Text before the first '<' on the closing line is kept. The rest of that line and
               // every later line is ignored.
               if (location >= 0) {
                  // Grab the bit before the tag and add it
                  // to the string we're keeping.
                  if (sb == null) {
                     sb = new StringBuffer(aLine.substring(0, location));
                  } else {
                     sb.append(aLine.substring(0, location));
                  }
                  translationDone = true;
                  inTranslation = false;
                  continue;
               } else {
                  // We want the whole line, so add it to what we have.
                  if (sb == null) {
                     sb = new StringBuffer(aLine);
                  } else {
                     // Trimming loses any spaces at the end of the line,
                     // so a space is added after each line.
                     sb.append(aLine);
                  }
                  // Every full line is followed by one space, so a multi-line translation reads as
                  // space-separated words. The result ends with a space when the closing line
                  // contributes no text.
                  sb.append(' ');
               }
            }
         }
      } catch (IOException ioe) {
         System.err.println("Something went wrong in the readLine " + ioe);

         // Return whatever was collected so far.
         return (sb == null) ? null : new String(sb);
      }

      try {
         br.close();
      } catch (IOException ioe) {
         System.err.println("Could not close input stream.  Now that's weird. " + ioe);
      }

      // If all went well, the String buffer should contain
      // the translation.  Turn it into a string and return it.
      return (sb == null) ? null : new String(sb);
   }


   /** Translate via the Systran service at www.systranet.com/sai. */
   public String systranTranslate(String s) {
      URL u;
      URLConnection connection;
      OutputStreamWriter dos;
      BufferedReader br;
      StringBuffer sb = null;

      installCookieHandler();


      try {
         // The language codes go into the URL query unencoded. Only the text goes in the POST
         // body.
         u = new URL(systranUrlString + "?gui=text&service=translate&lp=" + fromLang + '_' + toLang);
      } catch (MalformedURLException mue) {
         System.err.println("Malformed URL exception: " + mue);
         return null;
      }

      // Open the connection
      try {
         connection = u.openConnection();
      } catch (IOException ioe) {
         System.err.println("Could not open connection. " + ioe);
         return null;
      }


      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);

      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
      connection.setRequestProperty("Referer", "http://www.systranet.com/sai");
      // The body is the raw text, not name=value pairs, and is declared as UTF-8.
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

      try {
         // The writer encoding must agree with the charset declared in Content-Type above.
         dos = new OutputStreamWriter(connection.getOutputStream(), "UTF8");
      } catch (IOException ioe) {
         System.err.println("Could not get output stream " + ioe);
         return null;
      }

      // Write the data to the server
      try {
         dos.write(s);
         dos.flush();
      } catch (IOException ioe) {
         System.err.println("Could not write data to output stream " + ioe);
         // As in the other methods, a write failure yields an empty string rather than null.
         return "";
      }

      try {
         dos.close();
      } catch (IOException ioe) {
         System.err.println("Could not close output stream.  Now that's weird. " + ioe);
      }

      // Get the response


      String charsetName = null;
      // Same charset extraction as in systranBoxTranslate, falling back to UTF-8.
      String charsetHeader = connection.getHeaderField("Content-Type");
      if (charsetHeader != null) {
         int index = charsetHeader.indexOf("charset=");
         if (index != -1) {
            charsetName = charsetHeader.substring(index + 8).trim();
            if (charsetName.length() == 0) {
               charsetName = null;
            }
         }
      }
      if (charsetName == null) {
         charsetName = "UTF8";
      }

      try {
         if (charsetName == null) {
            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
         } else {
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), charsetName));
         }
      } catch (IOException ioe) {
         System.err.println("Could not get input stream " + ioe);
         return null;
      }

      try {
         // Read the whole response.
         char buffer[] = new char[bufferSize];
         int charsRead;
         int toSkip = 6;

         // Raw characters are read rather than lines, so the reply's line breaks are kept.
         while ((charsRead = br.read(buffer)) != -1) {
            int index = 0;
            if (sb == null) {
               sb = new StringBuffer();
            }
            // Skip the first six characters of the response, across chunks if needed.
            index = Math.min(toSkip, charsRead);
            toSkip -= index;
            sb.append(buffer, index, charsRead-index);
         }

      } catch (IOException ioe) {
         System.err.println("Something went wrong in the readLine " + ioe);

         // Return whatever was collected so far.
         return (sb == null) ? null : new String(sb);
      }

      try {
         br.close();
      } catch (IOException ioe) {
         System.err.println("Could not close input stream.  Now that's weird. " + ioe);
      }

      // If all went well, the String buffer should contain
      // the translation.  Turn it into a string and return it.
      return (sb == null) ? null : new String(sb);
   }

}
