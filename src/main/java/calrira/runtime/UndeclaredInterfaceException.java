package calrira.runtime;

/**
 * Thrown when a class references an interface that was not declared.
 */
public class UndeclaredInterfaceException extends calrira.parser.CalriraParserException
{
    public UndeclaredInterfaceException(ClassType classType, String interfaceName)
    {
        // Class Point referencing interface Shape gives: When defining class Point, interface
        // "Shape" was referenced but not declared.
        super("When defining class " + classType.getName() + ", " +
              "interface \"" + interfaceName + "\" was referenced but not declared.");
    }
}
