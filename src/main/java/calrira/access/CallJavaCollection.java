/*
 * Singleton collection that includes only members whose names start with the CallJavaResource
 * prefix.
 */
package calrira.access;

public class CallJavaCollection extends EverythingCollection implements ResourceCollection {
    private static final String NAME2 = "CallJavaCollection";

    public static final CallJavaCollection INSTANCE =
        new CallJavaCollection();

    private CallJavaCollection() {
        super();
    }
    /**
     * Example: a CallJavaResource for "java.lang.Math" is named "callJava:java.lang.Math" and is
     * included.
     */
    public boolean includes(Member node) {
        String name = node.getName();

        if (name.startsWith(CallJavaResource.PREFIX)) return true;
        return false;
    }
    public String getName() {
        return NAME2;
    }
}
