/*
 * Resource named "File:" followed by the file's absolute path.
 */
package calrira.access;

import java.io.File;

public class FileResource extends AbstractNode implements Resource {
    public static final String PREFIX = "File:";

    public FileResource(File file) {
        super(PREFIX+file.getAbsolutePath());
    }
}
