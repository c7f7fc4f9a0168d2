/*
 * Checked exception carrying only a message; PermissionFactory.createPermission declares it.
 */
package calrira.access;

public class PermissionException extends Exception {

	public PermissionException(String message) {
		super(message);
	}
}
