/*
 * Checked exception with a message, declared by Permission.implies and passed on by the permission
 * lookups.
 */
package calrira.access;

public class SecurityCheckException extends Exception {

	public SecurityCheckException(String message) {
		super(message);
	}
}
