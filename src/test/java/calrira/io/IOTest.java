/*
 * Checks Calrira's file and URL functions against files written to temporary directories and read
 * back through file: URLs. CalriraRun.run gives everything a list of -e expressions prints. A
 * shared Calrira instance checks results and the exact text of error messages.
 * CalriraRun.runWithInput pipes text into a script to test input[].
 */
package calrira.io;

import static org.junit.Assert.assertEquals;

import calrira.CalriraRun;
import calrira.errors.CalriraEvaluationException;
import calrira.parser.Calrira;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/**
 * read[] and lines[] on a file: URL, url/urlProtocol/urlHost, and print output.
 */
public class IOTest
{
    /**
     * Writes the bytes to a file in a new temporary directory and returns the file's URL as a
     * string.
     */
    private static String fileUrl(String name, byte[] content) throws Exception
    {
        File d = Files.createTempDirectory("io").toFile();
        File f = new File(d, name);
        Files.write(f.toPath(), content);
        f.deleteOnExit();
        d.deleteOnExit();
        return f.toURI().toURL().toString();
    }

    @Test
    public void readsLinesAndUrlsAndPrints() throws Exception
    {
        String u = fileUrl("in.txt", "first line\nsecond line\n".getBytes("UTF-8"));
        String missing = u.replace("in.txt", "missing.txt");
        // read gives the whole text and its newline. lines gives a list without line ends. The
        // loop prints on one line. url resolves a relative name against the base, replacing the
        // last path part. urlHost leaves out the port. An unreadable URL prints "Could not open"
        // and gives undef.
        assertEquals("first line\nsecond line\n\n"
                     + "[first line, second line]\n"
                     + "[first line] [second line] \n"
                     + "got it\n\n"
                     + u.replace("in.txt", "other.txt") + "\n"
                     + "http\n"
                     + "www.example.org\n"
                     + "Could not open " + missing + "\n"
                     + "undef\n",
                     CalriraRun.run("-e", "read[\"" + u + "\"]",
                                    "-e", "lines[\"" + u + "\"]",
                                    "-e", "for l = lines[\"" + u + "\"] do print[\"[\" + l + \"] \"]",
                                    "-e", "println[\"got it\"]",
                                    "-e", "url[\"" + u + "\", \"other.txt\"]",
                                    "-e", "urlProtocol[\"http://www.example.org:8080/a?q=1\"]",
                                    "-e", "urlHost[\"http://www.example.org:8080/a?q=1\"]",
                                    "-e", "read[\"" + missing + "\"]"));
    }

    @Test
    public void encodingsAndBadArguments() throws Exception
    {
        Calrira c = new Calrira();
        String u = fileUrl("u.txt", "caf\u00e9\n".getBytes("UTF-8"));
        assertEquals("[caf\u00e9]", c.parseString("lines[\"" + u + "\", \"UTF-8\"]"));
        // é is two bytes in UTF-8, 0xC3 0xA9. Decoded as ISO-8859-1, each byte becomes its own
        // character, Ã and ©.
        assertEquals("[caf\u00c3\u00a9]", c.parseString("lines[\"" + u + "\", \"ISO-8859-1\"]"));
        assertEquals("caf\u00c3\u00a9\n", c.parseString("read[\"" + u + "\", \"ISO-8859-1\"]"));
        // An absolute path replaces the whole path of the base.
        assertEquals("http://example.com/c.html", c.parseString("url[\"http://example.com/a/b.html\", \"/c.html\"]"));
        // Each row holds an expression and the exact message it must raise.
        String[][] bad = {
            { "read[3]", "calrira.expr.UnsupportedComparisonException: Argument to read[] must be a string containing a URL." },
            { "lines[\"nourl\", \"UTF-8\"]", "calrira.expr.ArgumentException: Error when calling function lines:\n"
              + " calrira.expr.ArgumentException: LineEnumeration:  Malformed URL nourl" },
            { "urlHost[\"nourl\"]", "calrira.expr.ArgumentException: Error when calling function urlHost:\n"
              + " calrira.expr.ArgumentException: Malformed URL: java.net.MalformedURLException: no protocol: nourl" } };
        for (String[] b : bad)
        {
            try
            {
                c.parseString(b[0]);
                // Reached only when no exception was thrown. It compares the expected message with
                // "no error", which fails the test.
                assertEquals(b[1], "no error");
            }
            catch (CalriraEvaluationException e)
            {
                assertEquals(b[1], e.getMessage());
            }
        }
    }

    /** Each input[] reads one line of piped standard input, not the whole buffer. */
    @Test
    public void inputReadsOneLineEach() throws Exception
    {
        // Both prompts are printed before any output, each followed by a space. The two lines of
        // input go one to each input[] call.
        String s = CalriraRun.script("a = input[\"First?\"]\nb = input[\"Second?\"]\nprintln[a + \"/\" + b]\n");
        assertEquals("First? Second? one/two\n\n", CalriraRun.runWithInput("one\ntwo\n", s));
    }
}
