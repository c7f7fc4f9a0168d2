/*
 * Defines and calls user functions, anonymous functions, eval, noEval, transformation rules and
 * help, first through a script run in a separate process and then in-process. Errors are checked
 * by their message, either in the printed output or from a caught CalriraEvaluationException.
 */
package calrira.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import calrira.CalriraRun;
import calrira.errors.CalriraEvaluationException;
import calrira.parser.Calrira;
import org.junit.Test;

/**
 * User functions, anonymous functions, eval, noEval, equations and help.
 */
public class FunctionsTest
{
    /** A script run by the program, ending in a call with too many arguments. */
    @Test
    public void functionsRunFromTheProgram() throws Exception
    {
        // Traced: greet fills greeting from its default; fact multiplies by juxtaposition, n
        // fact[n-1], and stays exact up to 25!; firstOver returns undef when no value exceeds the
        // limit; eval of a list evaluates each string in it; q holds a + b unevaluated until a and
        // b exist, so eval[q] gives 3; the solving rule moves 2 across and 5 - 2 evaluates to 3; a
        // call with three arguments matches no definition, so the program prints a message and
        // then the call itself.
        String script =
            "greet[name, greeting=\"Hello\"] := \"$greeting, $name!\"\n"
            + "fact[n] := n <= 1 ? 1 : n fact[n-1]\n"
            + "firstOver[list, limit] :=\n{\n   for v = list do\n   {\n"
            + "      if v > limit then { return v }\n   }\n   return undef\n}\n"
            + "sq = {|x| x^2}\n"
            + "println[greet[\"Ann\"]]\n"
            + "println[greet[\"Bob\", \"Hi\"]]\n"
            + "println[fact[25]]\n"
            + "println[sq[12]]\n"
            + "println[firstOver[[1, 5, 9], 4]]\n"
            + "println[firstOver[[1, 2], 4]]\n"
            + "sources = [\"2 + 3\", \"sq[3]\"]\n"
            + "println[eval[sources]]\n"
            + "q = noEval[a + b]\n"
            + "a = 1\nb = 2\n"
            + "println[eval[q]]\n"
            + "transformations solving {\n   _a + _b === _c <-> _a === _c - _b\n}\n"
            + "println[transform[y + 2 === 5, \"solving\"]]\n"
            + "println[?greet]\n"
            + "println[greet[\"A\", \"B\", \"C\"]]\n";

        assertEquals("Hello, Ann!\nHi, Bob!\n15511210043330985984000000\n144\n5\nundef\n"
                     + "[5, 9]\n3\ny (undefined symbol) === 3\n[greet[name,greeting=Hello]]\n"
                     + "No function match found for greet with 3 arguments.\ngreet[A, B, C]\n\n",
            CalriraRun.run(CalriraRun.script(script)));
    }

    /** A parameter's constraint refuses an argument; a return outside a
     *  function is an error; an equation stays unevaluated. */
    @Test
    public void parameterRulesAndReturn() throws Exception
    {
        Calrira c = new Calrira();
        c.parseString("f[x is string, y = 2 m] := \"$x $y\"");
        // The default y keeps its unit and prints with its dimension.
        assertEquals("a 2 m (length)", c.parseString("f[\"a\"]"));
        // The anonymous function's default applies only when the argument is missing, giving 1 +
        // 10 and 1 + 2.
        assertEquals("[11, 3]", c.parseString("g = {|x, y=10| x + y}; [g[1], g[1, 2]]"));
        try
        {
            c.parseString("f[3]");
            fail("a number passed as a string");
        }
        catch (CalriraEvaluationException e)
        {
            assertTrue(e.getMessage(), e.getMessage().endsWith(
                "Constraint not met--item must be of the built-in type string"));
        }
        try
        {
            c.parseString("return 3");
            fail("a return ran outside a function");
        }
        catch (CalriraEvaluationException e)
        {
            assertEquals("calrira.expr.ReturnOutsideFunctionException: Return statement used outside a function",
                e.getMessage());
        }
        // === with an undefined symbol builds an equation instead of evaluating.
        assertEquals("x (undefined symbol) === 2", c.parseString("x === 2"));
    }

    /** eval parses a string in the current scope; help searches
     *  names case-insensitively, and the long form shows values. */
    @Test
    public void evalAndHelp() throws Exception
    {
        Calrira c = new Calrira();
        assertEquals("7", c.parseString("z = 4; eval[\"z + 3\"]"));
        // Upper-case KILO finds kilo, and the double ? form shows its value.
        assertEquals("[kilo = 1000]", c.parseString("??KILO"));
        assertEquals("No matches found.", c.parseString("?zzzq"));
    }
}
