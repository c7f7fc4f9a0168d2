package calrira.expr;

/** Thrown when a value does not meet a constraint. */
public class ConstraintViolation extends AssignmentException {
	/**
	 * Catching AssignmentException also catches constraint failures.
	 */
	public ConstraintViolation(String err, Expression ex) {
		super(err, ex);
	}
}
