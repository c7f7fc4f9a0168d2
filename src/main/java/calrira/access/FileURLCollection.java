/*
 * Singleton collection including only URL resources whose URL text begins with "file".
 */
package calrira.access;

public class FileURLCollection extends EverythingCollection implements ResourceCollection {
    private static final String NAME4 = "FileURLCollection";

    public static final FileURLCollection INSTANCE =
        new FileURLCollection();

    private FileURLCollection() {}
    public boolean includes(Member node) {
        String name = node.getName();
        // Example: file:/tmp/x.txt gives the name "URL:file:/tmp/x.txt", which matches; an http
        // URL doesn't.
        if (name.startsWith(UrlResource.PREFIX+"file"))
            return true;
        return false;
    }
    public String getName() {
        return NAME4;
    }
}
