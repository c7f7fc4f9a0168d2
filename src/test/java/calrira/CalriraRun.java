package calrira;

import java.io.BufferedReader;
import java.io.File;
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
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-Djava.awt.headless=" + System.getProperty("java.awt.headless", "false"));
        cmd.addAll(Arrays.asList(jvmOptions));
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("calrira.parser.Calrira");
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        OutputStream in = p.getOutputStream();
        if (input != null)
            in.write(input.getBytes("UTF-8"));
        in.close();
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        String line;
        while ((line = r.readLine()) != null)
            out.append(line).append('\n');
        p.waitFor();
        return out.toString();
    }
}
