/*
 * Singleton collection including only members whose names start with "File:", the FileResource
 * prefix.
 */
package calrira.access;

public class FileCollection extends EverythingCollection implements ResourceCollection {
    private static final String NAME5 = "FileCollection";

    public static final FileCollection INSTANCE =
        new FileCollection();

    private FileCollection() {}
    /**
     * Example: a FileResource for /tmp/a is named "File:/tmp/a" and is included.
     */
    public boolean includes(Member node) {
        String name = node.getName();
        if (name.startsWith(FileResource.PREFIX))
            return true;
        return false;
    }
    public String getName() {
        return NAME5;
    }
}
