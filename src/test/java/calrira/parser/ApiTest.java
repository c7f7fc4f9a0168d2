/*
 * Drives the interpreter through its Java API. Each test builds a fresh Calrira, whose environment
 * keeps variables and function definitions between parseString calls, so later statements in a
 * test depend on earlier ones. Results come back as formatted strings, and failures as specific
 * exception types whose messages are checked word for word.
 */
package calrira.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import calrira.errors.CalriraEvaluationException;
import calrira.errors.UnexpectedTypeException;
import calrira.errors.UnknownUnitException;
import calrira.errors.UnknownVariableException;
import org.junit.Test;

/**
 * The interpreter used from Java through calrira.parser.Calrira.
 */
public class ApiTest
{
    @Test
    public void parseStringKeepsVariablesAndFunctions() throws Exception
    {
        Calrira c = new Calrira();
        assertEquals("2 m (length)", c.parseString("x = 2 m"));
        c.parseString("f[y] := y^2");
        // The argument 3 x is 3 times the x bound above (2 m), so 6 m; the f defined just before
        // squares it, giving 36 m^2.
        assertEquals("36 m^2 (area)", c.parseString("f[3 x]"));
    }

    @Test
    public void variablesSetFromJavaConvert() throws Exception
    {
        Calrira c = new Calrira();
        c.setVariable("len", 3, "m");
        // 3 m in feet is 3 / 0.3048, about 9.84; the 1e-12 tolerance allows for rounding in the
        // conversion.
        assertEquals(3 / 0.3048, c.getVariableAsDouble("len", "ft"), 1e-12);
        // A conversion to a named unit prints a bare number, 300, with no unit or dimension name.
        assertEquals("300", c.parseString("len -> cm"));
        try
        {
            c.getVariableAsDouble("nosuch", "m");
            fail();
        }
        catch (UnknownVariableException e)
        {
            assertEquals("Unknown variable \"nosuch\".", e.getMessage());
        }
        try
        {
            c.setVariable("k", 3, "blorg");
            fail();
        }
        catch (UnknownUnitException e)
        {
            assertEquals("Unknown unit \"blorg\" used with variable \"k\".", e.getMessage());
        }
        try
        {
            c.getVariableAsDouble("len", "kg");
            fail();
        }
        catch (UnexpectedTypeException e)
        {
            assertEquals("Variable \"len\" has value 3 m (length), which cannot be expressed as kg.", e.getMessage());
        }
    }

    @Test
    public void syntaxErrors() throws Exception
    {
        Calrira c = new Calrira();
        // A syntax error makes parseStringToExpression return null rather than throw, while
        // parseString, used below, throws CalriraEvaluationException with the count of errors.
        assertNull(c.parseStringToExpression("1 + * 2"));
        // The next parse starts with no errors counted.
        assertEquals("5", c.getEnvironment().format(c.parseStringToExpression("2 + 3").evaluate(c.getEnvironment())));
        try
        {
            c.parseString("x = (1");
            fail();
        }
        catch (CalriraEvaluationException e)
        {
            assertEquals("1 error(s) occurred during parsing.", e.getMessage());
        }
    }

    @Test
    public void operatorPrecedence() throws Exception
    {
        Calrira c = new Calrira();
        assertEquals("14", c.parseString("2 + 3 * 4"));
        // ^ groups from the right: 3^2 = 9 first, then 2^9 = 512; grouping from the left would
        // give 64.
        assertEquals("512", c.parseString("2^3^2"));
        // Unary minus binds looser than ^, so this is -(2^2) = -4, not 4.
        assertEquals("-4", c.parseString("-2^2"));
        // A space multiplies at the level of * and /, left to right; "per" divides below "+".
        assertEquals("6 m (length)", c.parseString("12 / 2 m"));
        // 12 / 2 m above is (12 / 2) m = 6 m. Here "per" takes the whole sum on its left: (2 m + 4
        // m) / 2 s = 3 m/s.
        assertEquals("3 m s^-1 (velocity)", c.parseString("2 m + 4 m per 2 s"));
    }
}
