package calrira.interval;

/**
 *  This class represents a divide-by-zero condition.
 */

public class DivideByZeroError extends NumericException 
{

	/**
	 *  This constructor creates a DivideByZero exception with a
	 *  generic message.
	 */
	public DivideByZeroError()
	{
		// The message is fixed, so callers cannot add details about the operands.
		super("Attempt to divide by zero.");
	}
}
