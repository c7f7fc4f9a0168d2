/*
 * Resource named "URL:" followed by the URL's text, the form FileURLCollection matches on.
 */
package calrira.access;

import java.net.URL;

public class UrlResource extends AbstractNode implements Resource {
    public static final String PREFIX = "URL:";

    public UrlResource(URL url) {
        super(PREFIX+url.toString());
    }
}
