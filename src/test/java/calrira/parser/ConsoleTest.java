package calrira.parser;

import static org.junit.Assert.assertEquals;

import calrira.CalriraRun;
import org.junit.Test;

/**
 * The console program as a user starts it.
 */
public class ConsoleTest
{
    @Test
    public void twoExpressionsPrintBothResults() throws Exception
    {
        assertEquals("1/2 (exactly 0.5)\n3 m (length)\n", CalriraRun.run("-e", "1/3 + 1/6", "-e", "1 m + 2 m"));
    }
}
