/*
 * Runs the calculator either as a separate java process, given arguments, optional standard input
 * and JVM options, or in-process through Calrira.parseString. run and runWithInput pass on to
 * runWith, which builds the command line, feeds and closes standard input, and collects the merged
 * output line by line until the process exits. eval, error and script support in-process tests and
 * file-based tests.
 */
package calrira;

import calrira.errors.CalriraEvaluationException;
import calrira.parser.Calrira;
import org.junit.Assert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: runs the console program (calrira.parser.Calrira) in a new
 * JVM on the test class path, as a user would run the jar, and returns what
 * it printed on standard output and standard error together.
 */
public class CalriraRun
{
    /** Runs the program with the given arguments and no standard input. */
    public static String run(String... args) throws Exception
    {
        return runWithInput(null, args);
    }

    /** Runs the program with the given arguments, feeding input to it. */
    public static String runWithInput(String input, String... args) throws Exception
    {
        return runWith(new String[0], input, args);
    }

    /** Runs the program with extra JVM options (such as -Dname=value). */
    public static String runWith(String[] jvmOptions, String input, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>();
        // Uses the same Java installation that runs the tests.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Passes on the tests' headless setting, or false when it is unset.
        cmd.add("-Djava.awt.headless=" + System.getProperty("java.awt.headless", "false"));
        cmd.addAll(Arrays.asList(jvmOptions));
        cmd.add("-cp");
        // The test class path holds the program's classes, so the child process finds
        // calrira.parser.Calrira.
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("calrira.parser.Calrira");
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Merging standard error into standard output keeps error messages in order with normal
        // output, in the one returned string.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        OutputStream in = p.getOutputStream();
        if (input != null)
            in.write(input.getBytes("UTF-8"));
        // Closing standard input even when there is no input lets the program see end of input
        // instead of waiting for more.
        in.close();
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        String line;
        // Every line, including a last one without a terminator, is rejoined with '\n', so
        // expected strings never depend on the platform's line separator.
        while ((line = r.readLine()) != null)
            out.append(line).append('\n');
        p.waitFor();
        return out.toString();
    }

    /** Evaluates each input in one new interpreter and joins the results with newlines. */
    public static String eval(String... inputs) throws Exception
    {
        // All inputs share this interpreter, so a definition in one input is visible to the later
        // ones.
        Calrira c = new Calrira();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inputs.length; i++)
            sb.append(c.parseString(inputs[i])).append('\n');
        return sb.toString();
    }

    /** Evaluates input, which must fail, and returns the program's message. */
    public static String error(Calrira c, String input) throws Exception
    {
        try
        {
            // Assert.fail throws an AssertionError, which this catch does not take, so an input
            // that evaluates without error fails the calling test.
            Assert.fail("no error from " + input + ": " + c.parseString(input));
        }
        catch (CalriraEvaluationException e)
        {
            return e.getMessage();
        }
        return null;
    }

    /** Writes text to a new temporary file and returns its path. */
    public static String script(String text) throws Exception
    {
        File f = File.createTempFile("calrira", ".calrira");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f.getPath();
    }
}
