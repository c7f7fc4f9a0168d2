package calrira.parser;

/**
 * Thrown when a parse fails.
 */

public class ParseFailure extends ParseFailure2
{
	/**
	 * Creates an exception with the given message.
	 */
	ParseFailure(String error)
	{
		// Package-private, so only classes in calrira.parser construct it.
		super(error);
	}

}
