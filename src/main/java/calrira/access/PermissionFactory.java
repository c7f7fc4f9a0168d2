package calrira.access;

/**
 ** A factory object for the creation of permissions.
 */

public interface PermissionFactory {

	/**
	 * sign is true for a granting permission and false for a negative one.
	 */
	public Permission createPermission(
				Resource item,
				Principal target,
				PermissionType type,
				boolean sign)
	throws PermissionException;
}
