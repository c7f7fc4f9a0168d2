package calrira.parser;

import calrira.expr.Environment;
import calrira.expr.ParseException;

/**
 * Calrira.initialize calls loadSource with a null parent for the standard include. Failed or
 * repeated includes are signalled through the declared exceptions.
 */
public interface SourceLoader
{
	/**
	 * Opens the named Calrira source file, read with the given encoding.
	 */
	ScriptSource loadSource(String filename, String encoding, ScriptSource parent, Environment env)
		throws AlreadyIncludedException, CannotIncludeException, ParseException;

	/**
	 * Marks that a source file is being included.
	 */
	void markIncluded(String filename);

	/**
	 * Marks that a source file has been loaded.
	 */
	void markLoaded(String s);
}
