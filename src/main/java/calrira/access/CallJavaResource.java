/*
 * Resource named by the callJava: prefix followed by the given class name.
 */
package calrira.access;

public class CallJavaResource extends AbstractNode implements Resource {
    public static final String PREFIX = "callJava:";

    public CallJavaResource(String name) {
        super(PREFIX+name);
    }
}
