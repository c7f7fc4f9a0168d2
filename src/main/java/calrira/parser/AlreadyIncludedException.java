package calrira.parser;

/**
 * Indicates that a script has already been included.
 */
public class AlreadyIncludedException extends ParserException
{
	/**
	 * Package-private, so only classes in calrira.parser can raise it. The message is fixed.
	 */
	AlreadyIncludedException()
	{
		super("AlreadyIncludedException");
	}
}
