/*
 * Runs the console program end to end through CalriraRun, which takes command-line arguments (and,
 * for runWithInput, text for standard input) and returns everything printed as one string. Scripts
 * and units files are written by write under a JUnit temporary folder, so each test gets fresh
 * files that are removed after it. The tests cover -e expressions, script files with arguments,
 * the interactive loop, options, file encodings, includes, and error reports.
 */
package calrira.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calrira.CalriraRun;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console program as a user starts it.
 */
public class ConsoleTest
{
    @Test
    public void twoExpressionsPrintBothResults() throws Exception
    {
        // Each -e expression runs in order and prints its result on its own line; an exact
        // rational result also shows its decimal value.
        assertEquals("1/2 (exactly 0.5)\n3 m (length)\n", CalriraRun.run("-e", "1/3 + 1/6", "-e", "1 m + 2 m"));
    }

    /**
     * Header printed when the interactive loop starts; the expected output of every loop test
     * begins with it.
     */
    private static final String BANNER = "Calrira - Copyright 2000-2011 Sam Example, maintainer@example.com.\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a file under the temporary folder and returns its path. */
    private String write(String name, String text, String encoding) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        // Names with a folder part, such as lib/sq.cal, need that folder to exist first. mkdirs
        // returns false when the folder already exists, and that result is ignored.
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        // The caller picks the encoding of the bytes, so encodingAndIncludes can write a Latin-1
        // file that only the matching --encoding reads back correctly.
        out.write(text.getBytes(encoding));
        out.close();
        return f.getPath();
    }

    @Test
    public void scriptFileSeesItsArguments() throws Exception
    {
        // A comment, and a statement that goes on after a trailing operator.
        String script = write("args.cal", "// prints its arguments\nn = 2 +\n  3\nprintln[ARGS]\nn * 2 m\n", "UTF-8");
        // Arguments after the script name become the list ARGS. n is 2 + 3 = 5 because the line
        // ending in + continues onto the next, so n * 2 m prints 10 m.
        assertEquals("[one, two words]\n10 m (length)\n", CalriraRun.run(script, "one", "two words"));
        // -f runs the file at once, before any bare argument is seen.
        assertEquals("[]\n10 m (length)\n", CalriraRun.run("-f", script));
    }

    @Test
    public void interactiveLoopPrintsEachResult() throws Exception
    {
        // The loop prints each result and keeps going after a syntax error, which is reported with
        // a caret under the column and then as an evaluation error. At the end of input it prints
        // the last good result.
        assertEquals(BANNER + "3\n5 m (length)\n10 m (length)\n"
                     + "Syntax error: <String>, line 1, near column 3\n1 +* 2\n   ^\n"
                     + "Error in evaluation: calrira.errors.CalriraEvaluationException: 1 error(s) occurred during parsing.\n"
                     + "Last result was 10 m (length)\n",
                     CalriraRun.runWithInput("1+2\nx = 5 m\nx * 2\n1 +* 2\n"));
        // -k: the loop runs after the -e expressions and sees their variables.
        assertEquals("7\n" + BANNER + "7\nLast result was 7\n", CalriraRun.runWithInput("y\n", "-e", "y = 7", "-k"));
    }

    @Test
    public void versionAndUnitsOptions() throws Exception
    {
        // -v prints the version and exits before the -e expression is evaluated.
        assertEquals("2011-07-02\n", CalriraRun.run("-e", "1+1", "-v"));
        // The file makes length a base dimension with unit m and defines furlong as 201.168 m, so
        // 3 furlong = 603.504 m. Given with -u, it replaces the built-in units, so ft is then
        // unknown.
        String units = write("my-units.txt", "length =!= m\nfurlong :- 201.168 m\n", "UTF-8");
        assertEquals("603.504 m (length)\nft (undefined symbol)\n",
                     CalriraRun.run("-u", units, "-e", "3 furlong", "-e", "1 ft"));
        // -nu loads no units at all, so even m is an undefined symbol.
        assertEquals("m (undefined symbol)\n", CalriraRun.run("-nu", "-e", "1 m"));
        // A units file that cannot be read is reported; the built-in functions still load.
        String missing = CalriraRun.run("-u", new File(tmp.getRoot(), "none.txt").getPath(), "-e", "sqrt[4]");
        // The message about the missing file comes first; the output still ends with sqrt[4] = 2,
        // showing that the run goes on.
        assertTrue(missing, missing.startsWith("CannotIncludeException: Cannot include"));
        assertTrue(missing, missing.endsWith("\n2\n"));
    }

    @Test
    public void encodingAndIncludes() throws Exception
    {
        // Written in ISO-8859-1, é is a single byte. Read back with the same encoding, the literal
        // equals its backslash-u escape, so the comparison gives true.
        String latin = write("latin.cal", "s = \"caf\u00e9\"\ns == \"caf\\u00e9\"\n", "ISO-8859-1");
        assertEquals("true\n", CalriraRun.run("--encoding", "ISO-8859-1", latin));
        assertEquals("true\n", CalriraRun.run("--encoding=ISO-8859-1", latin));
        // Read as UTF-8, that lone byte does not decode to é, so the two strings differ.
        assertEquals("false\n", CalriraRun.run("--encoding=UTF-8", latin));
        // use: a name relative to the script, read once however often it is named; -I adds a
        // directory to search.
        write("lib/sq.cal", "incval = 6\nsq[x] := x^2\n", "UTF-8");
        String main = write("main.cal", "use lib/sq.cal\nuse lib/sq.cal\nsq[incval]\n", "UTF-8");
        // sq.cal is named twice but read once. Only the script's last value prints: 6^2 = 36.
        assertEquals("36\n", CalriraRun.run(main));
        // With -e every expression prints, so the use expression shows 6 before sq[incval] shows
        // 36.
        assertEquals("6\n36\n", CalriraRun.run("-I", new File(tmp.getRoot(), "lib").getPath(),
                                                "-e", "use sq.cal", "-e", "sq[incval]"));
    }

    @Test
    public void errorsNameTheLineAndTheSymbol() throws Exception
    {
        String bad = write("bad.cal", "a = 1\nb = a +* 2\nc = 3 m\n", "UTF-8");
        // The caret sits under column 7, counting from 0, where * follows +.
        String report = "Syntax error: file:" + bad + ", line 2, near column 7\nb = a +* 2\n       ^\n";
        // Once any syntax error is found, no statement runs, so a = 1 and c = 3 m produce nothing.
        assertEquals(report + "1 error(s) occured during parsing.  Program will not be run.\n", CalriraRun.run(bad));
        // --ignore-errors runs the statements that did parse and prints the last result, 3 m.
        assertEquals(report + "3 m (length)\n", CalriraRun.run("--ignore-errors", bad));
        // Text the scanner cannot read, where a statement starts, is an error too.
        String unclosed = write("unclosed.cal", "s = 1\n\"abc\n", "UTF-8");
        assertEquals("Syntax error: file:" + unclosed + ", line 2, near column 0\n\"abc\n^\n"
                     + "1 error(s) occured during parsing.  Program will not be run.\n", CalriraRun.run(unclosed));
        // The warning is a line of its own.
        assertEquals("Warning: undefined symbol \"foo\".\n1 + foo (undefined symbol)\n", CalriraRun.run("-e", "foo + 1"));
        // A conversion to an unknown unit names that symbol, then prints the expression it could
        // not convert.
        assertEquals("Unknown symbol \"furlongs\"\nUnconvertable expression:\n  3 m (length) -> furlongs (undefined symbol)\n",
                     CalriraRun.run("-e", "3 m -> furlongs"));
    }

    /** input[] in the interactive loop reads the next line, which the loop then does not run. */
    @Test
    public void inputInInteractiveLoopReadsNextLine() throws Exception
    {
        // The prompt and the line read by input[] share one output line; x then holds "answer",
        // and the loop prints it for the final x.
        assertEquals(BANNER + "Q? answer\nanswer\nLast result was answer\n",
                     CalriraRun.runWithInput("x = input[\"Q?\"]\nanswer\nx\n"));
    }
}
