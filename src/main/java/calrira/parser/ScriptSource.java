package calrira.parser;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

/**
 * Represents a source which may be opened for a calrira script.
 */
public interface ScriptSource {
    /**
     * Opens a reader for the contents of the source.
     *
     * @return a reader for the input.
     */
    public Reader openReader() throws IOException;


    /**
     * Returns the source of the file, if it is accessed by URL.
     * @return the URL of the file.
     */
    public URL getUrl();


    /**
     * Returns the name of the file.
     */
    public String toString();
}
