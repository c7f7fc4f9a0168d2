/*
 * Checks dimensioned arithmetic and conversion as the program prints it. This covers
 * script-defined units (:-) and base dimensions (=!=), conversions with ->, conformance tests,
 * prefixes and plurals, and the error messages for dimensions that do not match. A plain result
 * shows its value in base units with the dimension name, while a conversion to a named unit prints
 * the bare number.
 */
package calrira.units;

import static org.junit.Assert.assertEquals;

import calrira.CalriraRun;
import calrira.parser.Calrira;
import org.junit.Test;

/**
 * Units: arithmetic on dimensioned values, conversions, conformance,
 * prefixes, and units and dimensions defined by a script.
 */
public class UnitsTest
{
    /** A script defines a unit and a base dimension, converts, and ends
     *  in a conversion between dimensions that do not conform. */
    @Test
    public void unitsRunFromTheProgram() throws Exception
    {
        String script = CalriraRun.script("furlong :- 220 yard\n"
            + "information =!= bit\n"
            + "byte :- 8 bit\n"
            + "println[3 m + 2 ft]\n"
            + "println[60 mph -> m/s]\n"
            + "println[6 feet + 2 inches -> [\"feet\", \"inches\"]]\n"
            + "println[2 m -> [feet, inches]]\n"
            + "println[1 furlong -> feet]\n"
            + "println[1 kilobyte -> bit]\n"
            + "println[3 bytes + 2 bit -> [\"byte\", \"bit\"]]\n"
            + "println[byte conforms bit]\n"
            + "println[byte conforms m]\n"
            + "println[5 km]\n"
            + "1 byte -> m\n");
        // 3 m + 2 ft = 3 + 0.6096 = 3.6096 m, and 60 mph is 26.8224 m/s. 2 m is 6 feet and about
        // 6.74 inches, a furlong of 220 yards is 660 feet, and 1 kilobyte is 8000 bits. Byte
        // conforms to bit but not to m, so the last line reports a conformance error.
        assertEquals("3.6096 m (length)\n26.8224\n6 feet, 2.0 inches\n6, 6.7401574803149606299\n"
            + "660.0\n8000\n3 byte, 2 bit\ntrue\nfalse\n5000 m (length)\n"
            + " Conformance error\n   Left side is: 8 bit (information)\n"
            + "  Right side is: 1 m (length)\n\n",
            CalriraRun.run(script));
    }

    /** Errors between dimensions that do not conform: the conversion report names
     *  both sides and suggests a fix, comparison names both values, a dimension
     *  cannot be defined twice. */
    @Test
    public void conformanceErrors() throws Exception
    {
        // Dividing 3 m by a velocity would give a time, so that is suggested, together with how to
        // list velocity units.
        assertEquals(" Conformance error\n   Left side is: 3 m (length)\n"
            + "  Right side is: 1 s (time)\n     Suggestion: divide left side by velocity\n\n"
            + " For help, type: units[velocity]\n                   to list known units with these dimensions.\n",
            CalriraRun.eval("3 m -> s"));
        assertEquals("calrira.expr.UnitsMismatchException: ComparisonExpression.units not conformal: "
            + "1 kg (mass), 1 m (length)", CalriraRun.error(new Calrira(), "1 kg < 1 m"));
        assertEquals("calrira.expr.UnitsMismatchException: Cannot add units with different dimensions.",
            CalriraRun.error(new Calrira(), "1 kg + 1 m"));
        assertEquals("calrira.expr.UnitsMismatchException: Arguments not conformal in conversion.",
            CalriraRun.error(new Calrira(), "1 kg -> [feet, inches]"));
        // length is already a dimension, so defining it again only prints a notice.
        assertEquals("Unit length exists\n\n", CalriraRun.run("-e", "length =!= furlong2"));
    }

    /** Prefixes and plurals, reciprocal conversion, fractional exponents, derived
     *  units of the data file, and intervals carrying units. */
    @Test
    public void unitRules() throws Exception
    {
        // 1 ms is exactly 1/1000 s. 2 s -> Hz is a reciprocal conversion, warned about, giving
        // 1/2. m^(1/2) times itself gives 1 m, and 2 ft becomes 0.6096 m inside the interval.
        assertEquals("1/1000 (exactly 0.001) s (time)\n1000000 m (length)\n"
            + " Warning: reciprocal conversion\n1/2 (exactly 0.5)\n"
            + "1.4142135623730951 m^(1/2) (unknown unit type)\n1 m (length)\n"
            + "745.69987158227022\n[0.6096, 1] m (length)\n",
            CalriraRun.eval("1 ms", "1 megameters", "2 s -> Hz", "sqrt[2 m]", "1 m^(1/2) * 1 m^(1/2)",
                 "1 hp -> W", "new interval[1 m, 2 ft]"));
        // Both ends of an interval must share dimensions.
        assertEquals("calrira.expr.UnitsMismatchException: interval: arguments do not have the same"
            + " dimensions.", CalriraRun.error(new Calrira(), "new interval[1 m, 2 s]"));
    }
}
