/*
 * Singleton collection including only members whose names start with the staticJava: prefix.
 */
package calrira.access;

public class StaticJavaCollection extends EverythingCollection implements ResourceCollection {
    private static final String NAME3 = "StaticJavaCollection";

    public static final StaticJavaCollection INSTANCE =
        new StaticJavaCollection();

    private StaticJavaCollection() {}
    /**
     * Example: StaticJavaResource("java.lang.Math") is named "staticJava:java.lang.Math" and is
     * included; a callJava: name is not.
     */
    public boolean includes(Member node) {
        String name = node.getName();

        if (name.startsWith(StaticJavaResource.PREFIX)) return true;
        return false;
    }
    public String getName() {
        return NAME3;
    }
}
