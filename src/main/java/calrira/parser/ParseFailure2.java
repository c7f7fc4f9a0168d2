package calrira.parser;

public class ParseFailure2 extends CalriraParserException {
	/**
	 * Package-private, so only classes in calrira.parser can raise this.
	 */
	ParseFailure2(String detail) {
		super(detail);
	}
}
