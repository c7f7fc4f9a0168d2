package calrira.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calrira.CalriraRun;
import org.junit.Test;

/**
 * Strings and regular expressions as a user writes them.
 */
public class StringsTest
{
    /** Interpolation, concatenation, a match with groups,
     *  global and expression substitution, split, a string built-in, and
     *  an unknown regex modifier. */
    @Test
    public void stringsRunFromTheProgram() throws Exception
    {
        assertEquals("x is 3, twice 6 m\n"
                     + "n=3 m (length)\n"
                     + "[2011, 07, 02]\n"
                     + "hell0 w0rld\n"
                     + "a2b44c666\n"
                     + "[a, b, , c]\n"
                     + "007\n"
                     + "Unknown regex modifier 'q'\nx\n",
            CalriraRun.run("-e", "x = 3; \"x is $x, twice ${2 x} m\"",
                "-e", "\"n=\" + 3 m",
                "-e", "\"2011-07-02\" =~ %r/(\\d+)-(\\d+)-(\\d+)/",
                "-e", "s = \"hello world\"; s =~ %s/o/0/g; s",
                "-e", "s = \"a1b22c333\"; s =~ %s/(\\d+)/eval[$1]*2/ge; s",
                "-e", "split[\",\", \"a,b,,c\"]",
                "-e", "padLeft[\"7\", 3, \"0\"]",
                "-e", "s = \"x\"; s =~ %s/a/b/q"));
    }

    /** Substitution flags: first match only, ignore case, and no match
     *  leaving the variable as it was. */
    @Test
    public void substitutionFlags() throws Exception
    {
        assertEquals("bonana\nHe__o\nabc\n",
            CalriraRun.run("-e", "\"banana\" =~ %s/a/o/", "-e", "\"Hello\" =~ %s/L/_/gi",
                "-e", "s = \"abc\"; s =~ %s/z/y/; s"));
    }

    /** No match gives undef, the g flag enumerates every match, and only a
     *  string can be matched. */
    @Test
    public void matchResults() throws Exception
    {
        assertEquals("undef\n[a, 1]\n[b, 2]\n\n",
            CalriraRun.run("-e", "\"abc\" =~ %r/z/",
                "-e", "for m = \"a1b2\" =~ %r/(\\w)(\\d)/g do println[m]"));
        String out = CalriraRun.run("-e", "5 =~ %r/5/");
        assertTrue(out, out.endsWith("MatchExpression: left must be string.  Expression was 5\n"));
    }

    /** Unknown names stay as written; strings go in without quotes, other
     *  values as formatted. */
    @Test
    public void interpolationRules() throws Exception
    {
        assertEquals("$nosuch and $name\nBob: [1, 2 m (length)]\n",
            CalriraRun.run("-e", "\"$nosuch and $name\" + \"\"",
                "-e", "name = \"Bob\"; \"${name}: ${[1, 2 m]}\""));
    }

    /** split on a pattern, on a separator that is absent, trailing or
     *  empty, and into characters. */
    @Test
    public void splitting() throws Exception
    {
        assertEquals("[x, y, z]\n[abc]\n[a, b, ]\n[abc]\n[a, b, c]\n",
            CalriraRun.run("-e", "split[%r/\\s*;\\s*/, \"x ; y;z\"]", "-e", "split[\",\", \"abc\"]",
                "-e", "split[\",\", \"a,b,\"]", "-e", "split[\"\", \"abc\"]", "-e", "chars[\"abc\"]"));
    }

    /** A g-flag match evaluated again lists each match once, with no
     *  trailing null; a backslash-u without four hex digits is kept; a
     *  substitution expression that cannot be parsed replaces with nothing. */
    @Test
    public void matchEscapeAndSubstitutionEdges() throws Exception
    {
        assertEquals("[[a, 1], [b, 2]]\n", CalriraRun.eval("eval[\"a1b2\" =~ %r/(\\w)(\\d)/g]"));
        assertEquals("[[1], [2]]\n[1] + [2]\n",
            CalriraRun.eval("r = \"a1b2\" =~ %r/(\\d)/g", "sum[eval[r]]"));
        assertEquals("C:\\users\\bob\n\u00e9\n", CalriraRun.eval("\"C:\\users\\bob\"", "\"\\u00e9\""));
        assertEquals("ab\n", CalriraRun.eval("s = \"a1b22\"; s =~ %s/(\\d+)/use nosuchfile.calrira/ge; s"));
        assertEquals("a\n", CalriraRun.eval("s = \"a1\"; s =~ %s/(\\d+)/{/ge; s"));
    }
}
