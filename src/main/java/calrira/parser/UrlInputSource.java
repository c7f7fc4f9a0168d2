package calrira.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A class to encapsulate the source where a Calrira script came from.
 */
public class UrlInputSource implements ScriptSource
{
	/**
	 * The location of the input, returned by toString().
	 */
	private String location;

	/**
	 * The URL for this input source.
	 */
	private URL url;

	/**
	 * The name of the character set encoding that should be used to read
	 * the file, or null if we should use the default encoding.
	 */
	private String charsetName;

	/**
	 * An input reader that has already been opened, or null if it
	 * should be opened when openReader is called.
	 */
	private Reader pushedReader;

	/**
	 * The size of the buffer when reading from the URL.
	 */
	private static final int BUFFER_SIZE = 16384;

	/**
	 * Constructor from a URL.
	 */
	public UrlInputSource(URL u) throws MalformedURLException
	{
		url = u;
		location = u.toString();
		charsetName = null;
		pushedReader = null;
	}

	/**
	 * A constructor from a string containing a URL.
	 */
	public UrlInputSource(String loc) throws MalformedURLException
	{
		location = loc;
		charsetName = null;
		// Throws MalformedURLException when the string is not a valid URL.
		url = new URL(loc);
		pushedReader = null;
	}

	/**
	 * A constructor from a string containing a URL.  The string
	 * "encoding" names the encoding to use when reading this
	 * file.
	 */
	public UrlInputSource(String loc, String encoding) throws MalformedURLException
	{
		location = loc;
		charsetName = encoding;
		url = new URL(loc);
		pushedReader = null;
	}

	/**
	 * A constructor from a URL.  The string "encoding" names the encoding
	 * to use when reading this file.
	 */
	public UrlInputSource(URL loc, String encoding) throws MalformedURLException
	{
		url = loc;
		location = loc.toString();
		charsetName = encoding;
		pushedReader = null;
	}

	/**
	 * A constructor from an already opened reader, which is returned by
	 * the first call to openReader.
	 */
	public UrlInputSource(URL loc, Reader pushedReader, String encoding)
		throws MalformedURLException
	{
		url = loc;
		location = loc.toString();
		charsetName = encoding;
		// This reader is returned once. Later calls to openReader() open the URL itself.
		this.pushedReader = pushedReader;
	}

	/**
	 * Opens and returns a Reader for the input source described in this object.
	 */
	public Reader openReader() throws IOException
	{
		// If we have a pushed reader, return that reader once and don't open the URL.

		if (pushedReader != null)
		{
			Reader reader = pushedReader;
			// The field is cleared so the pushed reader is never handed out twice.
			pushedReader = null;
			return reader;
		}

		// With a null charsetName, the platform default encoding is used. Reads are buffered in
		// BUFFER_SIZE chars (16384).
		if (charsetName != null)
			return new BufferedReader(new InputStreamReader(url.openStream(), charsetName), BUFFER_SIZE);
		else
			return new BufferedReader(new InputStreamReader(url.openStream()), BUFFER_SIZE);
	}

	/**
	 * Return the URL for this input source.
	 */
	public URL getUrl()
	{
		return url;
	}

	public String toString()
	{
		return location;
	}
}
