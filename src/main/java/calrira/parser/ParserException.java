package calrira.parser;

/**
 * Abstract base for parser exceptions such as
 * {@link CannotIncludeException}.
 */
public abstract class ParserException extends CalriraParserException {
	/**
	 * Package-private, so only classes in calrira.parser can create these.
	 */
	ParserException(String s) {
		super(s);
	}
}
