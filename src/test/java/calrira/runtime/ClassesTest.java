/*
 * Runs user-defined classes and interfaces, both from script files written by CalriraRun.script
 * and through a shared Calrira instance. CalriraRun.error returns the message of the exception an
 * expression raises, so misuse is checked by exact text. The tests cover constructors, instance
 * and class variables, variables constrained by a class or interface, and the interface checks
 * made before a script runs.
 */
package calrira.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calrira.CalriraRun;
import calrira.parser.Calrira;
import org.junit.Test;

/**
 * User classes and interfaces as a user writes them in a script.
 */
public class ClassesTest
{
    @Test
    public void classWithInterfaceConstructorMethodAndStaticField() throws Exception
    {
        // Each new Circle runs new[r], which raises the class variable count, so after two objects
        // Circle.count is 2.
        String path = CalriraRun.script(
            "interface Shape {\n   area[]\n}\n" +
            "class Circle implements Shape {\n" +
            "   var radius\n" +
            "   class var count = 0\n" +
            "   new[r] := { radius = r; count = count + 1 }\n" +
            "   area[] := radius^2\n" +
            "}\n" +
            "var s is Shape = new Circle[2 m]\n" +
            "println[s.area[]]\n" +
            "var c is Circle = new Circle[3]\n" +
            "println[c.area[] + \" \" + c.radius + \" \" + Circle.count]\n");
        // A radius of 2 m gives an area of 4 m^2. The second circle's radius is a plain 3, so 9, 3
        // and 2 join into one string.
        assertEquals("4 m^2 (area)\n9 3 2\n\n", CalriraRun.run("-f", path));
    }

    @Test
    public void missingMethodsAndUndeclaredInterfacesStopTheScript() throws Exception
    {
        // A method of the wrong arity does not count, a class with no methods misses them all,
        // and an unknown interface name is reported; the script is not run.
        String path = CalriraRun.script(
            "interface Shape {\n   area[]\n   scale[k]\n}\n" +
            "class Sq implements Shape {\n   var s\n   area[] := s^2\n   scale[] := s\n}\n" +
            "class Dot implements Shape {\n   var p\n}\n" +
            "class Ball implements Round {\n   var r\n}\n" +
            "println[\"not run\"]\n");
        // All three problems are reported in class order, followed by the error count, and "not
        // run" never prints.
        assertEquals("Class Sq does not properly implement interface \"Shape\".\n" +
            "  Missing methods are:\n  scale[k]\n" +
            "Class Dot does not properly implement interface \"Shape\".\n" +
            "  Missing methods are:\n  area[]\n  scale[k]\n" +
            "calrira.runtime.UndeclaredInterfaceException: When defining class Ball, interface \"Round\" was referenced but not declared.\n" +
            "3 error(s) occured during parsing.  Program will not be run.\n",
            CalriraRun.run("-f", path));
    }

    @Test
    public void classConstraintAndConstructionErrors() throws Exception
    {
        Calrira c = new Calrira();
        c.parseString("class Point { var x; new[a] := { x = a } }");
        c.parseString("class Other { var y }");
        c.parseString("var p is Point = new Point[1]");
        // Common opening of the message when an assignment to p would break its declared class,
        // Point.
        String refused = "calrira.expr.AssignmentException: BasicContext:  Cannot set symbol p, ContextFrame threw exception:\n" +
            "  calrira.expr.ConstraintViolation: ConstraintException: ";
        // Both a number and an object of class Other are refused, so p keeps its first Point, with
        // x = 1.
        assertEquals(refused + "Expression is not an object, much less a Point", CalriraRun.error(c, "p = 5"));
        assertEquals(refused + "Object is not a Point", CalriraRun.error(c, "p = new Other"));
        assertEquals("1", c.parseString("p.x"));
        // Assigning another Point is accepted, and p.x is then 2.
        assertEquals("2", c.parseString("p = new Point[2]; p.x"));
        // An unknown class fails because no constructor matches, while Point with no argument
        // finds no new of that arity.
        assertEquals("calrira.runtime.DefinitionException: Could not construct object: Nope[1]\n  No matching constructor.",
            CalriraRun.error(c, "q = new Nope[1]"));
        assertEquals("calrira.function.NamedFunctionException: Function new not found that matches argument list.",
            CalriraRun.error(c, "q = new Point[]"));
    }

    /** An unknown field constraint is reported on every construction, and
     *  assigning to a class with no class variables is refused, not an NPE. */
    @Test
    public void fieldConstraintsAndClassWithoutVariables() throws Exception
    {
        Calrira c = new Calrira();
        c.parseString("class A { var x is nosuchconstraint; var y }");
        String msg = "calrira.expr.ConstraintNotFoundException: Constraint \"nosuchconstraint\" was not found.";
        // Defining class A above raised no error; the unknown constraint only fails when an object
        // is constructed.
        assertEquals(msg, CalriraRun.error(c, "a = new A"));
        assertEquals(msg, CalriraRun.error(c, "b = new A"));
        c.parseString("class P { class f[] := 1 }");
        // P has only a class function and no class variables, so assigning P.x is refused with a
        // NonObjectException.
        msg = CalriraRun.error(c, "P.x = 3");
        assertTrue(msg, msg.startsWith("calrira.runtime.NonObjectException: ObjectDerefExpression.assign:"));
    }
}
