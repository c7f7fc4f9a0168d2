package calrira.parser;

import calrira.expr.Environment;
import calrira.expr.ParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the default loaded and included file resolution scheme
 * for Calrira source files.
 *
 * When searching for a file, the following places are searched in order:
 *
 * <UL>
 * <LI> Within the classpath (a leading '/' is added if missing).
 * <LI> The name treated as an absolute URL.
 * <LI> Relative to the URL of the source that triggered the load or
 * include operation.
 * <LI> The directories of the include path, which initially holds the
 * current directory.
 * <LI> The /stdlib/ directory within the classpath.
 * <LI> The /samples/ directory within the classpath.
 * </UL>
 */
public class ScriptLoader implements SourceLoader {

    /** The table of included files, and their sources.  Loading a
        name or URL a second time throws an AlreadyIncludedException. */
    private Hashtable loadedSources = new Hashtable();



    /** The directory (in stdlib) where we load systemwide standard files. */
    private static final String STDLIB_DIR = "/stdlib/";


    /** The directory (in samples) where we load samples. */
    private static final String SAMPLES_DIR = "/samples/";


    /** The directories searched for included files. */
    private Vector includePath = new Vector(1);


    /** Unused debugging flag. */
    private static final boolean verbose = false;

    /**
     * Creates a new ScriptLoader.
     */
    public ScriptLoader() {
	// Add the current directory to the include path
	try {
	    // markIncluded puts the working directory at the front of the include path. If reading the
	    // property is refused, the path starts empty.
	    markIncluded(System.getProperty("user.dir"));
	} catch (SecurityException e) {
	    // just skip this step
	}
    }


    /** loadSource implements the heart of the Calrira include and load
     * algorithm.  Sources are searched in the order described for this
     * class, returning the first one that matches, or null if none do.
     *
     * @param name A filename or URL to load.
     * @param enc The file's character encoding.  null for default.
     * @param curSource the file from which this file was loaded/included,
     *    or null if there is none.
     */
    public ScriptSource loadSource(String name, String enc,
				   ScriptSource curSource,
				   Environment env)
	throws AlreadyIncludedException,
	       CannotIncludeException,
	       ParseException {

        // Abort loads if they're not allowable.
        env.getOutputMode().checkInclude();

        // This check uses the exact name as given. The table maps both names and URL strings to
        // URL strings.
        if (loadedSources.get(name) != null) {
	    // We've already loaded this exact filename.
	    throw new AlreadyIncludedException();
	}

        ScriptSource s = null;

	// A name without a leading slash is still tried on the classpath with one prepended, so the
	// classpath is always searched first.
	if (name.startsWith("/")) {
	    // If the filename begins with a "/", look in the CLASSPATH.
	    s = loadFromClasspath(name, enc, env);
	    if (s != null) {
		return s;
	    }

	} else {
	    // Check the classpath in case the user forgot the slash.
	    s = loadFromClasspath("/" + name, enc, env);
	    if (s!=null) {
		return s;
	    }
	}

	// Plain file names with no protocol, such as "lib.calrira", fail URL parsing here and fall
	// through to later steps.
	s = loadFromAbsoluteUrl(name, enc, env);
        if (s!=null) {
            return s;
        }

	// With no current source, the relative step is skipped and s is still null.
	if (curSource != null) {
	    s = loadRelativeTo(name, enc, curSource, env);
	}
	if (s != null) {
	    return s;
	}

	// Then the include path, then the stdlib and samples
	// directories within the classpath.
	s = loadFromIncludePath(name, enc, env);
	if (s!=null) {
	    return s;
	}

	s = loadFromClasspath(STDLIB_DIR + name, enc, env);
	if (s!=null) {
	    return s;
	}

	// Null if none of the locations matched.
	return loadFromClasspath(SAMPLES_DIR + name, enc, env);
    }


    /**
     * Attempts to load a file from the classpath named name.  Return a
     * reference to the loaded file if it was found, or null if it
     * could not be found.  If the URL was found but it is already
     * loaded, throws an AlreadyIncludedException.
     *
     * @throws AlreadyIncludedException if the file this URL represents
     * is already included and should not be processed again.
     */
    private ScriptSource loadFromClasspath(String name,
					   String enc,
					   Environment env)
	throws AlreadyIncludedException, CannotIncludeException,
	       ParseException {

	URL url = getClass().getResource(name);

	if (url != null) {
	    if (loadedSources.get(url.toString()) != null) {
		// We've already loaded this URL under a different name.
		throw new AlreadyIncludedException();
	    }

	    ScriptSource s = openUrl(url, enc, env);

	    if (s != null) {
		// openUrl has already recorded the URL string. This also records the name that was asked
		// for.
		loadedSources.put(name, url.toString());
		return s;
	    }
	}

	return null;
    }


    /**
     * Attempts to open a URL and check for an include, updating the
     * loadedSources hashtable.
     *
     * @param url the URL to be opened
     * @param enc the character encoding of the URL, or null for the default
     *
     * @throws AlreadyIncludedException if the file this URL represents
     * is already included and should not be processed again.
     * @throws CannotIncludeException if the URL could not be read.
     */
    private ScriptSource openUrl(URL url, String enc,
				  Environment env)
	throws AlreadyIncludedException, CannotIncludeException,
	       ParseException {
	if (loadedSources.get(url.toString()) != null) {
	    throw new AlreadyIncludedException();
	}

        // Check whether reading this URL is permitted.
        env.getOutputMode().checkUrlRead(url);

	try {
	    URLConnection connection = url.openConnection();

	    // See if there's a character encoding set!
	    if (enc == null) {
		// With no encoding given, the charset is taken from the Content-Type header if present.
		String contentType =
		    connection.getHeaderField("Content-Type");

		if (contentType != null) {
		    // Got a content-type, so search for a "charset="
		    int p = contentType.indexOf("charset=");
		    if (p != -1) {
			// Extract the charset name after the "charset="
			enc = contentType.substring(p + 8).trim();

			// An empty value after "charset=" falls back to the platform default.
			if (enc.length() == 0) {
			    // No value after it; use the system default.
			    enc = null;
			}
		    }
		}
	    }

	    BufferedReader reader;

	    if (enc == null) {
		reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 32768);
	    } else {
		// An unknown encoding name raises UnsupportedEncodingException, an IOException. It is
		// reported below as CannotIncludeException.
		reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), enc), 32768);
	    }

	    // Recorded only once it could be opened, so a failed attempt does not block the places
	    // searched after it.
	    loadedSources.put(url.toString(), url.toString());

	    return new UrlInputSource(url, reader, enc);
	} catch (IOException e) {
	    // We encountered an I/O error of some form or other.
	    throw new CannotIncludeException(url.toString(),
					     e.toString());
	}
    }


    /**
     * Attempts to open the name as an absolute URL, updating the
     * loadedSources hashtable.
     *
     * @param name the URL to be opened
     * @param enc the character encoding of the URL, or null for the default
     * @return the opened source, or null if name is not a valid URL.
     *
     * @throws AlreadyIncludedException if the file this URL represents
     * is already included and should not be processed again.
     */
    private ScriptSource loadFromAbsoluteUrl(String name,
					     String enc,
					     Environment env)
	throws AlreadyIncludedException, CannotIncludeException,
	       ParseException {
	URL url;

	try {
	    url = new URL(name);
	} catch (MalformedURLException e) {
	    // Not an absolute URL.
	    return null;
	}

	ScriptSource s = openUrl(url, enc, env);

	if (s != null) {
	    // The original name is recorded alongside the URL so a repeat of either spelling is
	    // refused.
	    loadedSources.put(name, url.toString());
	}

	return s;
    }


    /**
     * Attempts to fetch the given file from the include path within
     * the local file system.
     *
     * @return a ScriptSource loaded from the given file, or null if no
     *   file could be found.
     *
     * @throws AlreadyIncludedException if the file this URL represents
     * is already included and should not be processed again.
     */
    private ScriptSource loadFromIncludePath(String name,
					     String enc,
					     Environment env)
	throws AlreadyIncludedException, CannotIncludeException,
	ParseException {

	// Try to interpret it as a filename:
	int pathSize = includePath.size();
	for (int i = 0; i < pathSize; i++) {
	    File file = (File) includePath.elementAt(i);
	    File file1 = new File(file, name);
	    URL url;

	    try {
		url = file1.toURL();
	    } catch (MalformedURLException e) {
		continue;
	    }

	    ScriptSource s;

	    // A failure in one directory moves on to the next. AlreadyIncludedException and
	    // ParseException still propagate.
	    try {
		s = openUrl(url, enc, env);
	    } catch (CannotIncludeException e) {
		// Couldn't find it under this path entry; try the next.
		continue;
	    }

	    if (s != null) {
		loadedSources.put(name, url.toString());
		return s;
	    }
	}

	return null;
    }


    /**
     * Attempts to fetch the given file relative to the URL of
     * the ScriptSource &lt;curSource&gt;.
     * @param name  the name of the file to be loaded.
     * @param enc the character encoding of the URL, or null for the default
     * @param curSource the file which we are currently loading/including.
     *
     * @throws AlreadyIncludedException if the file this URL represents
     * is already included and should not be processed again.
     */
    private ScriptSource loadRelativeTo(String name,
					String enc,
					ScriptSource curSource,
					Environment env)
	throws AlreadyIncludedException, CannotIncludeException,
	       ParseException {

	// If we're processing a file which has a URL, try to open
	// it as a URL relative to that one.
	URL url = curSource.getUrl();
	if (url == null) {
	    return null;
	}

	try {
	    // Resolves name against the current source's URL, replacing its last path segment.
	    url = new URL(url, name);
	} catch (MalformedURLException e) {
	    return null;
	}

	// Only the resolved URL is recorded, by openUrl, not the name as given.
	try {
	    return openUrl(url, enc, env);
	} catch (CannotIncludeException e) {
	    // Not beside the current source; the include path is searched next.
	    return null;
	}
    }


    public void markIncluded(String fName) {
        File f = new File(fName);
        // Entries added here go to the front and are searched first.
        this.includePath.insertElementAt(f, 0);
    }


    public void markLoaded(String fName) {
	File f = new File(fName);
	// Entries added here go to the end and are searched last.
	this.includePath.addElement(f);
    }
}
