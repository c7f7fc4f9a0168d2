/*
 * Runs the program as a separate process, either with --sandbox or through eval, and checks the
 * exact text printed when guarded operations are denied. Each read uses a file: URL to a temporary
 * file, which shows that the refusal comes from the security policy and not from a missing file.
 * The expected output also shows which later steps still run after a denial.
 */
package calrira.access;

import static org.junit.Assert.assertEquals;

import calrira.CalriraRun;
import org.junit.Test;

/**
 * The sandbox: --sandbox, and eval[], refuse what WebUserPermissions denies.
 */
public class SandboxTest
{
    /**
     * This hint follows each denial on the -e and standard-input paths; the -f path prints a
     * shorter form without it.
     */
    private static final String SANDBOX_HINT =
        "Calrira was started with the \"--sandbox\" command-line option which is probably the reason that this operation was denied.\n";

    @Test
    public void sandboxRefusesFileReadButRunsArithmetic() throws Exception
    {
        String url = "file:" + CalriraRun.script("hello");
        // -e arguments run in order, so 2+3 prints 5 before the read is refused.
        assertEquals("5\ncalrira.errors.CalriraEvaluationException: Operation denied due to security policy: " +
            "calrira.expr.ParseException: Cannot read URL: " + url + "\n" + SANDBOX_HINT,
            CalriraRun.run("--sandbox", "-e", "2+3", "-e", "read[\"" + url + "\"]"));
    }

    @Test
    public void scriptFileShowsTheDenial() throws Exception
    {
        String url = "file:" + CalriraRun.script("hello");
        String script = CalriraRun.script("println[2+3]\nread[\"" + url + "\"]\nprintln[\"not reached\"]\n");
        // In a script, the denied read ends the run, so the line after it prints nothing.
        assertEquals("5\nError: calrira.expr.ParseException: Cannot read URL: " + url + "\n",
            CalriraRun.run("--sandbox", "-f", script));
        // A definition is refused while the file is parsed; the rest of the file is dropped.
        script = CalriraRun.script("f[x] := x^2\nprintln[\"not reached\"]\n");
        // The error names the script path, and the -e argument given after -f still runs and
        // prints 5.
        assertEquals("Error in parsing " + script +
            " calrira.expr.ParseException: Cannot define functions due to security policy.\n5\n",
            CalriraRun.run("--sandbox", "-f", script, "-e", "2+3"));
    }

    @Test
    public void eachGuardedOperationIsRefused() throws Exception
    {
        // The rest of a line refused while it is parsed does not run into the next line.
        String out = CalriraRun.runWithInput(
            "f[x] := x^2\n" +
            "newJava[\"java.util.Date\"]\n" +
            "staticJava[\"java.lang.Math\", \"PI\"]\n" +
            "callJava[\"java.lang.Math\", \"abs\", [-3]]\n" +
            "g = new graphics; g.line[0, 0, 1, 1]; g.show[]\n" +
            "transformations t { sin[_x] <-> 0 }\n" +
            "transform[noEval[sin[1]], \"t\"]\n" +
            "2+3\n", "--sandbox");
        // Common start of each denial line; the operation's own message and SANDBOX_HINT follow
        // it.
        String denied = "Error in evaluation: calrira.errors.CalriraEvaluationException: " +
            "Operation denied due to security policy: calrira.expr.ParseException: ";
        // The first line is the banner printed when the program starts reading standard input;
        // each refused line gives one denial and one hint, and at end of input the program repeats
        // the last result.
        assertEquals("Calrira - Copyright 2000-2011 Sam Example, maintainer@example.com.\n" +
            denied + "Cannot define functions due to security policy.\n" + SANDBOX_HINT +
            denied + "Cannot create Java object: java.util.Date\n" + SANDBOX_HINT +
            denied + "Cannot access static fields in class: java.lang.Math\n" + SANDBOX_HINT +
            denied + "Cannot call methods on Java class: java.lang.Math\n" + SANDBOX_HINT +
            denied + "Cannot create new graphics window due to security policy.\n" + SANDBOX_HINT +
            denied + "Cannot create a new transformation rule due to security policy.\n" + SANDBOX_HINT +
            denied + "Cannot transform expression due to security policy.\n" + SANDBOX_HINT +
            "5\nLast result was 5\n", out);
    }

    @Test
    public void evalRunsSandboxedAndRestoresTheChecker() throws Exception
    {
        String url = "file:" + CalriraRun.script("hello");
        // The escaped quotes make the read call a string literal nested inside eval's string
        // argument.
        String read = "read[\\\"" + url + "\\\"]";
        // Without a third argument a refused eval gives undef; with a true one the denial shows.
        String out = CalriraRun.runWithInput(
            "eval[\"2+3\"]\n" +
            "eval[\"" + read + "\"]\n" +
            "eval[\"" + read + "\", \"y\"]\n" +
            "read[\"" + url + "\"]\n");
        // This run has no --sandbox, so the final top-level read succeeds and prints hello, which
        // shows that eval's restrictions ended with each eval call; the denial from eval carries a
        // different hint from SANDBOX_HINT.
        assertEquals("Calrira - Copyright 2000-2011 Sam Example, maintainer@example.com.\n" +
            "5\nundef\n" +
            "Error in evaluation: calrira.errors.CalriraEvaluationException: Operation denied due to security policy: " +
            "calrira.expr.ParseException: Cannot read URL: " + url + "\n" +
            "You appear to be running Calrira on a computer that's not your own.  Some operations are denied due to security concerns.  " +
            "To use this feature, please download Calrira and run it on your own system, or use the Calrira Applet, which runs entirely on your own system.\n" +
            "hello\nLast result was hello\n", out);
    }
}
