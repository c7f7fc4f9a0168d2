/*
 * A checked signal, with a fixed message, that a lookup needs evaluated argument values.
 */
package calrira.function;

/**
 * Thrown by a function table that cannot choose a function by name and
 * number of arguments alone.  The caller then evaluates the arguments and
 * looks the function up again with their values.
 */
public class RequiresArgumentsException extends Exception {

	/** The exception carries no state, so this one instance is shared. */
	public static final RequiresArgumentsException REQUIRES_ARGUMENTS =
		new RequiresArgumentsException();

	/**
	 * Only REQUIRES_ARGUMENTS exists, so its stack trace records where that instance was created,
	 * not where it is thrown.
	 */
	private RequiresArgumentsException() {
		super("Function requires arguments to be resolved.");
	}
}
