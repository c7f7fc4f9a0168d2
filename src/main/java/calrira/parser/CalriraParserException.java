package calrira.parser;

import calrira.errors.CalriraException;

/**
 * Base class for exceptions raised by the parser.
 */

public abstract class CalriraParserException extends CalriraException
{
	/**
	 * Creates an exception with the given message.
	 */
	public CalriraParserException(String error)
	{
		// The class is abstract, so only subclasses are thrown. The message goes unchanged to
		// CalriraException.
		super(error);
	}

}
