/*
 * Checks transformation rules, which a script defines with <-> and transform[expr, name] applies.
 * noEval keeps its argument from being evaluated, so the rules see its written form. Rules inside
 * a named transformations block go to that set; all others go to the set named default.
 */
package calrira.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import calrira.CalriraRun;
import calrira.errors.CalriraEvaluationException;
import calrira.parser.Calrira;
import org.junit.Test;

/**
 * Transformation rules: named rule sets applied with transform[expr, name].
 */
public class RulesTest
{
    @Test
    public void namedRuleSetAppliedToAnExpression() throws Exception
    {
        // The first -e only defines the set, so it prints an empty line; sin[2 c] matches sin[2
        // _x] with _x = c.
        assertEquals("\n1\n3 + 2 sin[c] cos[c]\n",
            CalriraRun.run("-e", "transformations trig { sin[_x]^2 + cos[_x]^2 <-> 1; sin[2 _x] <-> 2 sin[_x] cos[_x] }",
                "-e", "transform[noEval[sin[a]^2 + cos[a]^2], \"trig\"]",
                "-e", "transform[noEval[3 + sin[2 c]], \"trig\"]"));
    }

    @Test
    public void ruleSetsConditionsAndOrder() throws Exception
    {
        Calrira c = new Calrira();
        // A rule outside a block goes to the default set again.
        c.parseString("transformations s1 {\n g[_x] <-> 1\n h[_x] <-> g[_x] + 10\n}");
        c.parseString("g[_x] <-> 2");
        c.parseString("abs[_n] if _n > 0 <-> _n");
        // s1's rule for g gives 1 and the default rule gives 2, so the set that is named decides
        // the result.
        assertEquals("1", c.parseString("transform[noEval[g[0]], \"s1\"]"));
        assertEquals("2", c.parseString("transform[noEval[g[0]], \"default\"]"));
        // Sets apply in the order named, and rules repeat until nothing changes.
        assertEquals("1", c.parseString("transform[noEval[g[0]], [\"s1\", \"default\"]]"));
        assertEquals("2", c.parseString("transform[noEval[g[0]], [\"default\", \"s1\"]]"));
        // h[5] becomes g[5] + 10, then s1's g rule turns g[5] into 1, giving 11, because rules are
        // applied again to the result.
        assertEquals("11", c.parseString("transform[noEval[h[5]], \"s1\"]"));
        // The condition is tried with the bindings of each match.
        assertEquals("3 + abs[-3]", c.parseString("transform[noEval[abs[3] + abs[-3]], \"default\"]"));
        // An unknown set name leaves the expression unchanged and raises no error.
        assertEquals("g[0]", c.parseString("transform[noEval[g[0]], \"nosuch\"]"));
        try
        {
            // A number as the set name is rejected with an ArgumentException, wrapped in the
            // evaluation exception.
            c.parseString("transform[noEval[g[0]], 3]");
            fail("a number is not a rule set name");
        }
        catch (CalriraEvaluationException e)
        {
            assertEquals("calrira.expr.ArgumentException: Error when calling function transform:\n" +
                " calrira.expr.ArgumentException: Second argument to transform[expr, name] must be the name of a rule set or a list of names.",
                e.getMessage());
        }
    }

    /** An unknown constraint matches nothing and an empty list constrains
     *  nothing; a function-name variable binds one name for the whole pattern. */
    @Test
    public void constrainedAndFunctionPatterns() throws Exception
    {
        Calrira c = new Calrira();
        c.parseString("f[_x is nosuchconstraint] <-> 7");
        c.parseString("h[_z is []] <-> 9");
        c.parseString("k[_f[_x], _f[_y]] <-> 1");
        assertEquals("f[2]", c.parseString("transform[noEval[f[2]], \"default\"]"));
        assertEquals("9", c.parseString("transform[noEval[h[3]], \"default\"]"));
        // g[1] appears twice, binding _f = g and _x = _y = 1, so the rule applies.
        assertEquals("1", c.parseString("transform[noEval[k[g[1], g[1]]], \"default\"]"));
        // Here _f would have to be both g and gy, so nothing matches.
        assertEquals("k[g[1], gy[2]]", c.parseString("transform[noEval[k[g[1], gy[2]]], \"default\"]"));
    }
}
