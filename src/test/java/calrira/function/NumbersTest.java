/*
 * Evaluates number expressions through the program, or through CalriraRun.eval and error, and
 * compares the printed results exactly. The cases cover exact integers and rationals, decimal
 * precision, complex numbers, outward-rounded intervals, division by zero for each number kind,
 * the integer built-ins, and the messages for refused arguments.
 */
package calrira.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calrira.CalriraRun;
import calrira.parser.Calrira;
import org.junit.Test;

/**
 * Numbers: exact integers and rationals, decimals, complex numbers,
 * intervals, and the built-ins of MathFunctions.
 */
public class NumbersTest
{
    /** Numbers of each kind and a few built-ins, ending in a non-integer
     *  where an integer is needed. */
    @Test
    public void numbersRunFromTheProgram() throws Exception
    {
        // Traced: 1/3 + 1/6 reduces exactly to 1/2; (1+2i)(3-i) = 3 + 5i + 2 = 5 + 5i; the
        // interval's upper bound ends in 8 rather than 7 because bounds round outward; 360 = 2^3 *
        // 3^2 * 5 gives the [factor, power] pairs; 1100 AND 1010 is 1000, which is 8.
        String out = CalriraRun.run("-e", "2^100", "-e", "1/3 + 1/6", "-e", "1/3.0",
            "-e", "(1+2i)*(3-i)", "-e", "new interval[1.0, 2.0]/3", "-e", "factor[360]",
            "-e", "sin[30 degrees]", "-e", "bitAnd[12, 10]", "-e", "base[255, 16]",
            "-e", "factorial[1.5]");
        // Only the start of the output is compared, so anything printed after the factorial error
        // does not matter.
        assertTrue(out, out.startsWith("1267650600228229401496703205376\n"
            + "1/2 (exactly 0.5)\n"
            + "0.33333333333333333333\n"
            + "( 5 + 5 i )\n"
            + "[0.33333333333333333333, 0.66666666666666666668]\n"
            + "[[2, 3], [3, 2], [5, 1]]\n"
            + "0.5\n8\nff\n"
            + "calrira.expr.ArgumentException: Error when calling function factorial:\n"
            + " calrira.expr.ArgumentException: Argument to factorial[x] must be a dimensionless integer\n"));
    }

    /** Division by zero of each kind of number, by /, div and mod, gives the program's
     *  message rather than a Java arithmetic error. */
    @Test
    public void divisionByZeroIsReported() throws Exception
    {
        String msg = "calrira.interval.DivideByZeroError: Attempt to divide by zero.";
        // error returns the exception message, which begins with the exception's class name.
        assertEquals(msg, CalriraRun.error(new Calrira(), "1/0"));
        assertEquals(msg, CalriraRun.error(new Calrira(), "1.0/0.0"));
        assertEquals(msg, CalriraRun.error(new Calrira(), "0.0^-1"));
        // div and mod wrap the same message in their own ArgumentException text, and mod puts it
        // on its own indented line.
        assertEquals("calrira.expr.ArgumentException: Error in div: " + msg, CalriraRun.error(new Calrira(), "5 div 0.0"));
        assertEquals("calrira.expr.ArgumentException: Arguments to modulus must be conformal units:\n "
                     + msg, CalriraRun.error(new Calrira(), "10 mod 0"));
        assertEquals("calrira.expr.ArgumentException: Arguments to modulus must be conformal units:\n "
                     + msg, CalriraRun.error(new Calrira(), "10.5 mod 0"));
    }

    /** Exact results where they exist: mod takes the divisor's sign, roots and powers
     *  stay exact, odd roots of negatives are real, even roots are imaginary. */
    @Test
    public void exactArithmeticRules() throws Exception
    {
        // Traced: -7 mod 3 is 2 and 7 mod -3 is -2, so the result takes the divisor's sign; 2^-2
        // and sqrt[1/4] stay rational; 10^20 + 1/3 stays exact with an approximation shown, but
        // 1.0 + 1/3 becomes a decimal because one operand is a decimal.
        assertEquals("2\n-2\n1.5\n1/4 (exactly 0.25)\n-2\n2 i\n1/2 (exactly 0.5)\n"
                     + "300000000000000000001/3 (approx. 1.0e20)\n1.3333333333333333333\n",
            CalriraRun.eval("-7 mod 3", "7 mod -3", "7.5 mod 2", "2^-2", "(-8)^(1/3)", "sqrt[-4]",
                 "sqrt[1/4]", "10^20 + 1/3", "1.0 + 1/3"));
    }

    /** Interval bounds are put in order, arithmetic rounds them outward, and the
     *  operators that need a clear order refuse overlapping intervals. */
    @Test
    public void intervalRules() throws Exception
    {
        // Traced: [2, 1] is reordered; [-1, 2] * [3, 4] takes the extremes of the products -3, -4,
        // 6 and 8, giving [-4, 8]; abs of [-3, 2] is [0, 3] because the interval holds zero; CLT
        // is false because the two intervals overlap.
        assertEquals("[1, 2]\n[-4, 8]\n[1.414213562373, 1.7320508075689]\n[0, 3]\n3\n2\nfalse\n",
            CalriraRun.eval("new interval[2, 1]", "new interval[-1, 2] * new interval[3, 4]",
                 "sqrt[new interval[2, 3]]", "abs[new interval[-3, 2]]",
                 "magnitude[new interval[-3, 2]]", "mignitude[new interval[-3, 2]]",
                 "new interval[1, 2] CLT new interval[1.5, 3]"));
        // An interval divisor that holds zero is refused.
        assertTrue(CalriraRun.error(new Calrira(), "1/new interval[-1, 1]").endsWith(
            "Dividing by interval [-1, 1] containing zero."));
        assertTrue(CalriraRun.error(new Calrira(), "new interval[1, 2] < new interval[1.5, 3]").startsWith(
            "calrira.expr.ArgumentException: Comparison expression: Using operator < to compare"
            + " intervals [1, 2] and [1.5, 3]."));
    }

    /** Trig takes radians and refuses other units; number theory, bits and bases
     *  work on integers of any size. */
    @Test
    public void mathBuiltins() throws Exception
    {
        // Traced: bitAnd[2^100 + 5, 7] is 5 because 2^100 has none of the low bits set; bitNot[5]
        // is -6, that is -x-1; base keeps the sign of -255 and gives -ff; the first DFT term is
        // 2.5, the sum 10 divided by the length 4.
        assertEquals("1.0\n6\n12\ntrue\n[[274177, 1], [67280421310721, 1]]\n"
                     + "18446744073709551629\n126410606437752\n12\n5\n14\n6\n-6\n-ff\n21i3v9\n"
                     + "[2.5, ( -0.5000000000000001 - 0.4999999999999999 i ), "
                     + "( -0.5 + 2.4492935982947064E-16 i ), "
                     + "( -0.49999999999999956 + 0.5000000000000002 i )]\n",
            CalriraRun.eval("sin[pi/2]", "gcd[12, 18]", "lcm[4, 6]", "isPrime[2^89-1]", "factor[2^64+1]",
                 "nextPrime[2^64]", "binomial[50, 25]", "eulerPhi[36]",
                 "bitAnd[2^100 + 5, 7]", "bitOr[12, 10]", "bitXor[12, 10]", "bitNot[5]",
                 "base[-255, 16]", "base36[123456789]", "DFT[[1, 2, 3, 4]]"));
        assertEquals("calrira.expr.UnitsMismatchException: Not of type radian", CalriraRun.error(new Calrira(), "sin[2 m]"));
        assertEquals("calrira.expr.ArgumentException: Error when calling function gcd:\n"
            + " calrira.expr.ArgumentException: Arguments to gcd[x,y] must both be integers.",
            CalriraRun.error(new Calrira(), "gcd[1.5, 2]"));
    }

    /** setPrecision[] sets the working precision of decimals; a non-integer is refused. */
    @Test
    public void workingPrecision() throws Exception
    {
        // setPrecision prints an empty line, after which 2.0/3 shows 30 digits; the later
        // non-integer call prints the error that the contains check looks for.
        String out = CalriraRun.run("-e", "setPrecision[30]", "-e", "2.0/3", "-e", "setPrecision[1.5]");
        assertTrue(out, out.startsWith("\n0.666666666666666666666666666666\n"));
        assertTrue(out, out.contains("setPrecision[digits]: digits must be an integer."));
    }

    /** The sine of an interval that holds 3 pi/2, entered from below zero,
     *  reaches -1; the inverse Gray code of a negative number ends. */
    @Test(timeout = 20000)
    public void intervalSineAndNegativeGrayCode() throws Exception
    {
        // The timeout fails the test instead of letting it hang if grayToBinary loops on a
        // negative number; the round trip must give back -5.
        assertEquals("[-1, 1]\n[-1, 1]\n-5\n",
            CalriraRun.eval("sin[new interval[-0.01, 1.5 pi + 0.01]]",
                 "sin[new interval[2 pi - 0.01, 3.5 pi + 0.01]]",
                 "grayToBinary[binaryToGray[-5]]"));
    }
}
