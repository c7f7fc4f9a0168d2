package calrira.access;

import calrira.expr.EnumerationStacker;

import java.util.Enumeration;

/**
 ** A <tt>PermissionManager</tt> manages permissions. The permission manager
 ** supports these lookups:
 ** <uL>
 **    <li>Check if the permission <tt>p</tt> exists in the database.</li>
 **    <li>Check if the principal <i>who</i> has a permission on a resource.</li>
 **    <li>Enumerate the permissions of a principal.</li>
 ** </uL>
 **
 */
public class PermissionManager {

	/**
	 * Each permission is stored twice, once under its principal's name and once under its
	 * resource's name, with the table chosen by immutability. add and remove must update both.
	 */
	private PermissionTable userTable;
	private PermissionTable objectTable;
	private PermissionTable groupTable;
	private PermissionTable groupObjectTable;

	PermissionManager() {
		userTable = new PermissionTable();	
		objectTable = new PermissionTable();	
		groupTable = new PermissionTable();	
		groupObjectTable = new PermissionTable();
	}

	/**
	 ** Lookup a permission.
	 **
	 */
	public Permission getPermission(Principal who, Resource resource,
			PermissionType how, boolean sign) {
		// Only the resource tables are consulted. The permission itself checks the principal,
		// action and sign.
		if (resource.isImmutable()) {
			return groupObjectTable.getPermission(resource.getName(),
							who,
							resource,
							how,
							sign);
		}

		return objectTable.getPermission(resource.getName(),
							who,
							resource,
							how,
							sign);
	}

	/** Search for a permission linking a principal <i>who</i>
	 * to the resource <i>resource</i> with respect to <i>action</i>.
	 *
	 * @return true if such a permission is found
	 */
							

	public boolean hasPermission(Principal who, 
					Resource resource,
					PermissionType action)
	throws SecurityCheckException {

		/*
		 * 1) check the resource's own table entry.
		 * 2) check resources above resource in resource tree.
		 */
		if (!resource.isImmutable()) {

			// A direct entry under the resource's own name is tried first; a miss falls through to
			// the group search.
			if (objectTable.hasPermission(
				resource.getName(),	
				who,
				resource,
				action)) {

				return true;
			}
		}
		else { //immutable resource
			if (groupObjectTable.hasPermission(resource.getName(), who, resource, action)) {
					return true;
			}
		}

		//  otherwise search all group resources that include this resource

		return (groupObjectTable.hasPermissionAnywhere(who, resource, action));

	}

	/**
	*  An enumeration of the permission assignments for principal <i>who</i>.
	*
	*/
	public Enumeration principalPermissions(Principal who) {
		EnumerationStacker stacker = new EnumerationStacker();

		// The user table holds only mutable principals' names, so it is searched only for them.
		if (!who.isImmutable()) {
			stacker.push(userTable.elements(who.getName()));
		}
		// Adds group entries whose principal includes who, which for an immutable who covers its
		// own entries too.
		stacker.push(groupTable.principalEnumeration(who));

		return stacker;
	}

	/** Returns an enumeration of the permissions
	* for the principal <tt>who</tt> filtered by <tt>action</tt>.
	* @param who the permission for this principal will be searched for the specified action.
	* @param action the permission for the specified principal will be searched for this action.
	*/
	public Enumeration permissionsFor(Principal who, PermissionType action) {
		// Filters the combined enumeration by action.
		return new PermissionFilter(principalPermissions(who), action);	
	}

	/**
	 ** Add a permission.
	 **
	 */
	public void addPermission(Permission licence) {

		Principal principal = licence.getPrincipal();
		if (principal.isImmutable()) {
			groupTable.add(principal.getName(), licence);
		}
		else {
			userTable.add(principal.getName(), licence);
		}

		Resource resource = licence.getResource();

		if (resource.isImmutable()) {
			groupObjectTable.add(resource.getName(), licence);
		}
		else {
			objectTable.add(resource.getName(), licence);
		}
	}

	/**
	 ** Remove a permission.
	 **
	 */
	public void removePermission(Permission licence) {

		// The same immutability tests as addPermission must be used, or the entry is left in the
		// other table.
		Principal principal = (Principal)licence.getPrincipal();
		if (principal.isImmutable()) {
			groupTable.remove(principal.getName(), licence);
		}
		else {
			userTable.remove(principal.getName(), licence);
		}

		Resource resource = licence.getResource();

		if (resource.isImmutable()) {
			groupObjectTable.remove(resource.getName(), licence);
		}
		else {
			objectTable.remove(resource.getName(), licence);
		}
	}

}
