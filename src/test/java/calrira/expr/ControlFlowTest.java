/*
 * Checks loops, labels, ranges, list assignment, sets and dictionaries, partly by running a script
 * file in a separate process and partly through one Calrira instance for each test. Failures are
 * checked by catching CalriraEvaluationException and matching the end of its message.
 */
package calrira.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import calrira.CalriraRun;
import calrira.errors.CalriraEvaluationException;
import calrira.parser.Calrira;
import org.junit.Test;

/**
 * Loops, conditions, constrained variables and collections.
 */
public class ControlFlowTest
{
    /** A script run by the program, ending in a refused assignment. */
    @Test
    public void controlFlowAndCollectionsRunFromTheProgram() throws Exception
    {
        // Traced: the while loop adds only odd n up to 7, so total is 1+3+5+7 = 16; the do loop
        // runs its body before the test, so k goes 5, 10, 15 and stops at 15; the labelled
        // multifor skips v = 10 and leaves at u = 3, printing 1:20 2:20; arr@1 sets the second
        // element, so indexes start at 0; the last line assigns a string to total, which was
        // declared "is unit", and its constraint refuses it.
        String script =
            "var total is unit = 0\n"
            + "n = 0\n"
            + "while true do\n{\n   n = n + 1\n   if n mod 2 == 0 then { next }\n"
            + "   if n > 7 then { break }\n   total = total + n\n}\n"
            + "k = 0\n"
            + "do { k = k + 5 } while k < 12\n"
            + "if total > k then { println[\"total $total > $k\"] } else { println[\"no\"] }\n"
            + "for d = 1 to 10 step 4 do print[\"$d \"]\n"
            + "for w = [\"a\", \"b\"] do print[w]\n"
            + "println[]\n"
            + "grid: multifor [u, v] = [1 to 3, [10, 20]] do\n{\n   if v == 10 then { next }\n"
            + "   if u == 3 then { break grid }\n   print[\"$u:$v \"]\n}\n"
            + "println[]\n"
            + "try { println[\"body\"] } finally { println[\"finally\"] }\n"
            + "arr = [5, 3, 8]\n"
            + "arr@1 = 4\n"
            + "dict = new dict\n"
            + "dict@\"pi\" = 3.14\n"
            + "key = \"pi\"\n"
            + "st = toSet[[1, 2, 2]]\n"
            + "st.add[3]\n"
            + "println[\"$arr ${arr@2} ${dict@key} $st ${union[st, [9]]} ${st.contains[9]}\"]\n"
            + "println[sort[arr]]\n"
            + "println[permutations[[1, 2, 3]]]\n"
            + "total = \"text\"\n";

        // The set prints as [3, 2, 1], not in insertion order, and union puts 9 first.
        assertEquals("total 16 > 15\n"
                     + "1 5 9 ab\n"
                     + "1:20 2:20 \n"
                     + "body\nfinally\n"
                     + "[5, 4, 8] 8 3.14 [3, 2, 1] [9, 3, 2, 1] false\n"
                     + "[4, 5, 8]\n"
                     + "[[1, 2, 3], [1, 3, 2], [3, 1, 2], [3, 2, 1], [2, 3, 1], [2, 1, 3]]\n"
                     + "Error: calrira.expr.AssignmentException: BasicContext:  Cannot set symbol total,"
                     + " ContextFrame threw exception:\n"
                     + "  calrira.expr.ConstraintViolation: Constraint not met--item must be of the"
                     + " built-in type unit in total (undefined symbol) = text\n",
            CalriraRun.run(CalriraRun.script(script)));
    }

    /** Ranges: "step" is the third operand, counting down works, a unit range
     *  needs a step, and a bracketed list of names takes a list's values. */
    @Test
    public void rangesAndListAssignment() throws Exception
    {
        // Variables persist across parseString calls on the same instance, which the list
        // assignments below rely on.
        Calrira c = new Calrira();
        // Counting down needs a negative step: 10, 7, 4, 1.
        assertEquals("[10, 7, 4, 1]", c.parseString("10 to 1 step -3"));
        // The same range as 1 to 10 step 3, written as a constructor with the step as its third
        // argument.
        assertEquals("[1, 4, 7, 10]", c.parseString("new range[1, 10, 3]"));
        try
        {
            c.parseString("for x = 1 m to 2 m do x");
            fail("a unit range without a step ran");
        }
        catch (CalriraEvaluationException e)
        {
            assertTrue(e.getMessage(), e.getMessage().endsWith(
                "Range operator endpoints are conformal, but require you to specify an conformal step."));
        }
        assertEquals("3", c.parseString("[p, q] = [1, 2]; p + q"));
        // Assigning a non-list to bracketed names gives the value to the first name and undef to
        // the rest.
        assertEquals("[7, undef]", c.parseString("[p, q] = 7; [p, q]"));
        // With one loop variable, multifor binds it to the whole combination, so w prints as [1,
        // a], [1, b] and so on, with the first list varying slowest.
        assertEquals("[1, a][1, b][2, a][2, b]",
            c.parseString("r = \"\"; multifor w = [1 to 2, [\"a\", \"b\"]] do r = r + \"$w\"; r"));
    }

    /** A break whose label names an outer loop leaves both loops; an
     *  unlabelled one leaves only the inner loop. */
    @Test
    public void breakLabels() throws Exception
    {
        Calrira c = new Calrira();
        // Traced: the unlabelled break leaves the inner loop at b = 2, after one increment, so
        // each of the three outer passes adds 1 and s ends as 3 * 4 = 12.
        assertEquals("12", c.parseString(
            "s = 0; outer: for a = 1 to 3 do { for b = 1 to 3 do { if b == 2 then { break }\n"
            + " s = s + 1 } }\ns = s * 4"));
        // break outer ends both loops after the first increment, so the endless inner loop runs
        // once.
        assertEquals("1", c.parseString(
            "s = 0; outer: for a = 1 to 3 do { while true do { s = s + 1\n break outer } }\ns"));
    }

    /** Set operations, membership, equality regardless of order, and an
     *  element that cannot be hashed. */
    @Test
    public void setOperations() throws Exception
    {
        Calrira c = new Calrira();
        c.parseString("a = toSet[[1, 2, 3]]; b = toSet[[3, 4]]");
        assertEquals("[3]", c.parseString("intersection[a, b]"));
        assertEquals("[2, 1]", c.parseString("difference[a, b]"));
        assertEquals("[true, false, false, true]", c.parseString(
            "[isSubset[[3], b], isSubset[a, b], isProperSubset[b, b], a == toSet[[3, 1, 2]]]"));
        assertEquals("[false, true]", c.parseString(
            "b.remove[4]; b.add[5]; [b.contains[4], b.contains[5]]"));
        try
        {
            c.parseString("b.add[[1, 2]]");
            fail("a list went into a set");
        }
        catch (CalriraEvaluationException e)
        {
            assertTrue(e.getMessage(), e.getMessage().endsWith(
                "Set cannot hold [1, 2] because it's not a hashable expression."));
        }
    }

    /** A multifor with fewer loop variables than lists still runs every
     *  list; a zero step yields nothing, whichever way the bounds run. */
    @Test
    public void multiforExtraListsAndZeroStep() throws Exception
    {
        // Traced: the single name takes the first list's values while all 2 * 2 * 2 = 8
        // combinations run, so each value prints four times.
        assertEquals("1 1 1 1 2 2 2 2 ", new Calrira().parseString(
            "r = \"\"; multifor [a] = [1 to 2, [5, 6], [\"x\", \"y\"]] do r = r + \"$a \"; r"));
        // Neither loop runs, so n stays 0; the n > 3 break only bounds a loop that would otherwise
        // never end.
        assertEquals("0", new Calrira().parseString(
            "n = 0; for k = 5 to 1 step 0 do { n = n + 1; if n > 3 then { break } };"
            + " for k = 5.5 to 1 step 0 do { n = n + 1; if n > 3 then { break } }; n"));
    }
}
