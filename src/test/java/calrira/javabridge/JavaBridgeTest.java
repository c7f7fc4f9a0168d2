/*
 * Checks Calrira's bridge to Java: building objects and arrays, calling methods, reading fields
 * and static members, and the exact messages when a class, overload or conversion cannot be found.
 * Each test uses its own Calrira instance, and the variables it assigns stay set for later
 * expressions in the same test. Results are compared with parseString output, and errors with the
 * text from CalriraRun.error.
 */
package calrira.javabridge;

import calrira.CalriraRun;
import static org.junit.Assert.assertEquals;

import calrira.parser.Calrira;
import org.junit.Test;

/**
 * Java objects made, called and read from Calrira: newJava, newJavaArray, staticJava, callJava,
 * obj.method[..] and obj.field.
 */
public class JavaBridgeTest
{
        @Test
    public void makesCallsAndReadsJavaObjects() throws Exception
    {
        Calrira c = new Calrira();
        // No arguments: the public no-argument constructor; a Vector gets the JavaVector wrapper.
        assertEquals("JavaVector:java.util.Vector[0]", c.parseString("v = newJava[\"java.util.Vector\"]"));
        assertEquals("true", c.parseString("v.add[\"x\"]"));
        assertEquals("1", c.parseString("v.size[]"));
        // With arguments: the one constructor Point(int, int); then a method call and field reads.
        assertEquals("JavaObject:java.awt.Point", c.parseString("p = newJava[\"java.awt.Point\", [3, 4]]"));
        assertEquals("3", c.parseString("p.x"));
        c.parseString("p.translate[1, 2]");
        assertEquals("6", c.parseString("p.y"));
        assertEquals("4.0", c.parseString("p.getX[]"));
        // Arrays of a primitive type, indexed and assigned.
        assertEquals("JavaArray:int[]", c.parseString("a = newJavaArray[\"int\", 3]"));
        // a@ indexes from 0. Element 0 was never set, so it keeps Java's default 0 for int.
        c.parseString("a@1 = 5");
        assertEquals("5", c.parseString("a@1"));
        assertEquals("0", c.parseString("a@0"));
        // Static fields come back wrapped; static methods by class and name.
        assertEquals("JavaObject:java.lang.Integer", c.parseString("m = staticJava[\"java.lang.Integer\", \"MAX_VALUE\"]"));
        // Integer.MAX_VALUE is 2^31 − 1 = 2147483647.
        assertEquals("2147483647", c.parseString("m.toString[]"));
        // The argument may be a single value or a list: 255 gives "ff", and [2] gives the square
        // root of 2.
        assertEquals("ff", c.parseString("callJava[\"java.lang.Integer\", \"toHexString\", 255]"));
        assertEquals("1.4142135623730951", c.parseString("callJava[\"java.lang.Math\", \"sqrt\", [2]]"));
        // A length that is not an integer is refused with the program's message.
        assertEquals("calrira.expr.ArgumentException: Error when calling function newJavaArray:\n"
                     + " calrira.expr.ArgumentException: newJavaArray: Argument 1 should be a positive"
                     + " integer containing the length when constructing int.\n  Argument was 1.5",
                     CalriraRun.error(c, "newJavaArray[\"int\", 1.5]"));
    }

    @Test
    public void refusesWhatCannotBeMatchedOrConverted() throws Exception
    {
        Calrira c = new Calrira();
        // An unknown class.
        assertEquals("calrira.expr.ArgumentException: Error when calling function newJava:\n"
                     + " calrira.expr.ArgumentException: newJava: class java.lang.NoSuchThing not found in classpath.\n"
                     + "java.lang.ClassNotFoundException: java.lang.NoSuchThing",
                     CalriraRun.error(c, "newJava[\"java.lang.NoSuchThing\"]"));
        // Several overloads match (max(int,int), max(long,long), ...): none is called.
        assertEquals("calrira.expr.ArgumentException: Error when calling function callJava:\n"
                     + " calrira.expr.ArgumentException: callJava[java.lang.Math, max, [3, 7]: could not find function match.",
                     CalriraRun.error(c, "callJava[\"java.lang.Math\", \"max\", [3, 7]]"));
        // A value with a unit does not become a double.
        assertEquals("calrira.expr.ArgumentException: Error when calling function callJava:\n"
                     + " calrira.expr.ArgumentException: Cannot convert non-dimensionless value to double.",
                     CalriraRun.error(c, "callJava[\"java.lang.Math\", \"sqrt\", [3 m]]"));
    }

    /** undef has no value for an int: no overload takes it, and no int array element holds it. */
    @Test
    public void undefIsRefusedForPrimitives() throws Exception
    {
        Calrira c = new Calrira();
        // No toHexString overload takes undef, so the call reports no match.
        assertEquals("calrira.expr.ArgumentException: Error when calling function callJava:\n"
                     + " calrira.expr.ArgumentException: callJava[java.lang.Integer, toHexString, undef: could not find function match.",
                     CalriraRun.error(c, "callJava[\"java.lang.Integer\", \"toHexString\", undef]"));
        c.parseString("a = newJavaArray[\"int\", 3]");
        // Assigning undef into an int array element is refused as an assignment error, and no
        // value is stored.
        assertEquals("calrira.expr.AssignmentException: JavaArray.setChild: cannot assign object of type undef into array of int",
                     CalriraRun.error(c, "a@1 = undef"));
    }
}
