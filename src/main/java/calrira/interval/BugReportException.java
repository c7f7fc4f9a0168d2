package calrira.interval;

/**
 *  This exception represents an internal error or bug.
 */

public class BugReportException extends NumericException
{
	/**
	 *  This constructor makes a NumericException, with a parameterized
	 *  string and with the option to advise the user that this
	 *  exception is unexpected.
	 */
	public BugReportException(String s, boolean reportUnexpected)
	{
		// When reportUnexpected is true, a request to report the error is appended after a
		// newline; otherwise s is used unchanged.
		super(reportUnexpected 
		 ? (s + "\n  This is unexpected.  Please send the full text of this error message to bugs@calculator.example .")
		 : s);
	}
}
