/*
 * Serves a fixed in-memory string as a script source; each openReader call returns a new reader
 * over the whole text, and getUrl always returns null.
 */
package calrira.parser;

import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

public class StringInputSource implements ScriptSource
{
	private String source;
	private String sourceName;

	public StringInputSource(String s, String sn)
	{
		source = s;
		sourceName = sn;
	}

	public Reader openReader()
	{
		return new StringReader(source);
	}

	public URL getUrl()
	{
		return null;
	}

	public String toString()
	{
		return sourceName;
	}
}
