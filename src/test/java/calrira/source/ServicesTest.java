/*
 * Runs currency conversion and translation against a local HTTP server, started from
 * stubs/ServiceStub.java in a separate JVM. Its address reaches the program through the
 * calrira.services.url system property. The server reads its rate table from a temp file on every
 * request, so tests change rates by rewriting that file. startStub runs once before all tests, and
 * the last test points at a closed port to exercise the program's cache and error fallbacks.
 */
package calrira.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calrira.CalriraRun;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exchange rates and translation through stubs/ServiceStub.java, the local stand-in for the
 * outside services, found through the calrira.services.url property; and the program's own
 * fallbacks when nothing answers. Run from the project root (as Maven does).
 */
public class ServicesTest
{
    /**
     * Server process, started once for the class and destroyed in stopStub.
     */
    private static Process stub;
    private static File rates;
    private static String stubUrl;

    @BeforeClass
    public static void startStub() throws Exception
    {
        // basedir is set when Maven runs the tests; otherwise the working directory is used. The
        // server's source path is relative to this directory.
        File root = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        rates = File.createTempFile("rates", ".txt");
        rates.deleteOnExit();
        writeRates("2.5");
        // Running java on a .java file launches that source directly. Port 0 lets the server pick
        // a free port, which it prints on startup.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                                               "stubs/ServiceStub.java", "0", rates.getPath());
        pb.directory(root).redirectErrorStream(true);
        stub = pb.start();
        final BufferedReader r = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
        // readLine runs on another thread so that a server that never prints makes get throw after
        // 60 seconds instead of hanging.
        String line = CompletableFuture.supplyAsync(() -> {
            try { return r.readLine(); } catch (Exception e) { return null; }
        }).get(60, TimeUnit.SECONDS);
        assertTrue("stub did not start in " + root + ": " + line,
                   line != null && line.startsWith("ServiceStub listening on port "));
        stubUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1).trim();
    }

    @AfterClass
    public static void stopStub() throws Exception
    {
        if (stub != null)
        {
            stub.destroy();
            // Waits at most 30 seconds for the process to end.
            stub.waitFor(30, TimeUnit.SECONDS);
        }
    }

    private static void writeRates(String eur) throws Exception
    {
        // EUR's value comes from the argument, with USD at 1 and GBP at 2. At 2.5, 10 EUR is 25
        // USD and 12.5 GBP.
        Files.write(rates.toPath(), ("USD 1\nEUR " + eur + "\nGBP 2\nXAU 3000\n").getBytes("UTF-8"));
    }

    private static String run(String url, String... args) throws Exception
    {
        return CalriraRun.runWith(new String[] { "-Dcalrira.services.url=" + url }, null, args);
    }

    @Test
    public void convertsWithTheStubsRates() throws Exception
    {
        writeRates("2.5");
        assertEquals("25.0\n12.5\n", run(stubUrl, "-e", "10 EUR -> USD", "-e", "10 EUR -> GBP"));
        writeRates("3.5");
        // The new rate shows on the next run because the server reads the file on each request: 10
        // × 3.5 = 35.
        assertEquals("35.0\n", run(stubUrl, "-e", "10 EUR -> USD"));
    }

    @Test
    public void convertsGoldPricedPerTroyOunce() throws Exception
    {
        // XAU is 3000 per unit, so 10 troy ounces of gold are 30000 USD, and XAU per troy ounce is
        // 3000 dollars.
        assertEquals("30000.0\n3000.0\n",
                     run(stubUrl, "-e", "10 troyounce Gold -> USD", "-e", "XAU -> dollars/troyounce"));
    }

    @Test
    public void translatesWordByWord() throws Exception
    {
        assertEquals("Le noir chat est mon ami.\n",
                     run(stubUrl, "-e", "translate[\"The black cat is my friend.\", \"en\", \"fr\"]"));
    }

    @Test
    public void withoutTheServerFallsBackToTheCache() throws Exception
    {
        // Binding port 0 and then closing it leaves a port with nothing listening, so connections
        // to it are refused.
        ServerSocket s = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + s.getLocalPort();
        s.close();
        // With no answer, conversion falls back to cached rates and warns, while translation
        // prints the connection error and gives undef.
        assertEquals("Warning: reading currency values from cache dated 2024-01-02\n11.0\n"
                     + "Could not get output stream java.net.ConnectException: Connection refused\nundef\n",
                     run(closed, "-e", "10 EUR -> USD", "-e", "translate[\"The cat\", \"en\", \"fr\"]"));
    }
}
