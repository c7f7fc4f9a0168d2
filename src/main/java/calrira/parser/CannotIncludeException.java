package calrira.parser;

/**
 * Indicates that a file or URL could not be included for some reason.
 * The toString() method gives the name of the file or URL which
 * could not be included and the reason, if available.
 */
public class CannotIncludeException extends ParserException {
	private String fileName;
	private String reason;

	CannotIncludeException(String fileName, String reason) {
		// The message passed up is fixed. The file name and reason appear only through toString(),
		// not getMessage().
		super("CannotIncludeException");
		this.fileName = fileName;
		this.reason = reason;
	}

	public String toString() {
		return "CannotIncludeException: Cannot include '" + fileName + "':\n " +
		       reason;
	}
}
