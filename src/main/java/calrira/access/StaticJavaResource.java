/*
 * Resource named by the staticJava: prefix followed by the given class name.
 */
package calrira.access;

public class StaticJavaResource extends AbstractNode implements Resource {
    public static final String PREFIX = "staticJava:";

    public StaticJavaResource(String name) {
        super(PREFIX+name);
    }
}
