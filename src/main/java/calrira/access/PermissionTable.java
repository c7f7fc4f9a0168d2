/*
 * Groups permissions under string keys, each key mapping to a Vector of the permissions added
 * under it in insertion order. PermissionManager keeps several of these tables, keyed by principal
 * name or by resource name, and calls add and remove on them in pairs. Keyed lookups scan one
 * vector linearly. hasPermissionAnywhere and the inner PrincipalEnumeration walk every vector in
 * the table and use its first permission to decide whether the whole vector applies. Because
 * remove deletes a key once its vector empties, every stored vector holds at least one permission.
 */
package calrira.access;

import calrira.errors.ErrorCategory;
import calrira.errors.ErrorLevel;
import calrira.errors.ErrorLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 ** A table of {@link Permission}s keyed by name, which uses
 ** java.util.Hashtable and java.util.Vector.
 **
 */
class PermissionTable {

	private Hashtable table;

	public PermissionTable() {
		// Initial capacity 100 with load factor 0.75, so the table first grows once it holds more
		// than 75 keys.
		this.table = new Hashtable(100, 0.75f);
	}

	public void add(String key, Permission perm) {

		Vector vect = (Vector)table.get(key);
		if (vect == null) {
			vect = new Vector(1);
			vect.addElement(perm);
			table.put(key, vect);
		}
		else {
			// Duplicates are judged by Vector.contains, that is by equals, so adding an equal
			// permission twice under one key keeps a single copy.
			if (vect.contains(perm)) {
				return;
			}
			vect.addElement(perm);
		}
	}

	/**
	 * Get the permission stored under <tt>key</tt> that matches the
	 * given principal, resource, action and sign.
	 */
	public Permission getPermission(String key, Principal who, Resource resource
			, PermissionType action, boolean sign) {
		Vector 	perms = null;
		Permission perm = null;
		int i, max;

		// Returns the first permission, in insertion order, that matches principal, resource,
		// action and sign together; null if the key is absent or nothing matches.
		perms = (Vector)table.get(key);

		if (perms == null)
			return null;

		max = perms.size();
		// Index-based access together with the
		// ArrayIndexOutOfBoundsException handler below tolerates
		// concurrent modification of perms.
		try {
			for (i = 0; i < max; i++) {
				perm = (Permission)perms.elementAt(i);
				if (perm.matchesPrincipal(who)
				  && perm.matchesResource(resource)
				  && perm.matchesAction(action) 
				  && perm.matchesSign(sign)) {
					return perm;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// The catch sits outside the loop, so one out-of-range index ends the whole scan and
			// null is returned.
			ErrorLogger.report("CalriraPermissionManager.PermissionTable.getPermission"
				,ErrorLevel.ERROR,
				
				ErrorCategory.GENERAL,
				"CalriraPermissionManager.PermissionTable.getPermission: " +
				"Concurrent modification.");
		}
		return null;
	}

	/**
	 * Returns true whenever the key exists, even if perm was not in its vector; the key itself is
	 * dropped when its vector becomes empty.
	 */
	public boolean remove(String key, Permission perm) {
		if (table.containsKey(key)) {
			Vector vect = (Vector)table.get(key);
			vect.removeElement(perm);
			if (vect.size() == 0) {
				table.remove(key);
			}
			return true;
		}
		return false;
	}

	/**
	 * Gives null, not an empty enumeration, for an unknown key.
	 */
	public Enumeration elements(String key) {
		Vector vect = (Vector)table.get(key);
		if (vect != null) {
			return vect.elements();
		}
		return null;
	}

	/**
	 * Does any permission stored under <tt>key</tt> grant the <tt>Principal</tt>
	 * <i>who</i> <i>action</i> on <i>resource</i>?
	 *
	 */
	public boolean hasPermission(String key, Principal who, Resource resource
		, PermissionType action)
	throws SecurityCheckException {
		Vector vect = null;
		Permission perm = null;
		int i, max;

		vect =  (Vector)table.get(key);

		if (vect == null) {
			return false;
		}

		max = vect.size();

		try {
			for (i = 0; i < max; i++) {
				perm = (Permission)vect.elementAt(i);
				// Stops at the first permission whose implies returns true; a
				// SecurityCheckException from implies is not caught here and leaves this method.
				if (perm.implies(who, resource, action)) {
					return true;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			ErrorLogger.report("CalriraPermissionManager.PermissionTable.hasPermission"
				,ErrorLevel.ERROR,

				ErrorCategory.GENERAL,
				"CalriraPermissionManager.PermissionTable.hasPermission: " +
				"Concurrent modification.");
		}

		return false;
	}

	/**
	* Checks every entry of the table whose resource includes
	* <tt>resource</tt> for a permission that grants <i>who</i>
	* <i>action</i> on it.
	*/
	public boolean hasPermissionAnywhere(Principal who, 
			Resource resource,
			PermissionType action)
	throws SecurityCheckException {
		Enumeration tabEnum = table.elements();
		Vector vect = null;
		int i, max;
		Permission licence;

		// Visits every key's vector, but only vectors whose resource includes the requested one
		// are checked, so a permission on a group resource can grant access to its members.
		while  (tabEnum.hasMoreElements()) {
			vect = (Vector)tabEnum.nextElement();

			// All permissions in one vector share the same resource,
			// so the first one tells whether this entry applies.
			licence = (Permission)vect.elementAt(0);

			if (licence == null) {
				continue;
			}
			Member item = licence.getResource();
			if (item != null && item.includes(resource)) {
				try {
					max = vect.size();
					for (i = 0; i < max; i++) {
						licence = (Permission)vect
							.elementAt(i);
						if (licence
							.implies(who, resource, action)) {
							vect = null;
							tabEnum = null;
							return true;
						}
					}
				}
				catch (ArrayIndexOutOfBoundsException e) {
					ErrorLogger.report("CalriraPermissionManager.PermissionTable.hasPermissionAnywhere"
						,ErrorLevel.ERROR,

						ErrorCategory.GENERAL,
						"CalriraPermissionManager.PermissionTable.hasPermissionAnywhere: " +
						"Concurrent modification.");
				}
			}
			vect = null; // dump our vector.
		}
		return false;
	}

	// Class for enumerating elements with respect to principal.
	Enumeration principalEnumeration(Principal who) {
		return new PrincipalEnumeration(who);
	}

	/**
	 * Yields, one at a time, every permission in the table whose vector's first permission has a
	 * principal that includes who. The next result is always fetched ahead into nextPermission.
	 */
	private class PrincipalEnumeration implements Enumeration {

		private Enumeration tableEnumeration;
		private Principal who;
		private Permission nextPermission;
		private Vector currentVector;
		/**
		 * Position of the next permission to take from currentVector; advance reads it and then
		 * increments it.
		 */
		private int vectorIndex;

		public PrincipalEnumeration(Principal who) {
			this.who = who;
			tableEnumeration = table.elements();
			currentVector = null;
			vectorIndex = -1;
			advance();
		}
	
		public boolean hasMoreElements() {
			return (nextPermission != null);
		}

		public Permission nextPermission() {

			// Throws once advance has found nothing more.
			if (nextPermission == null) {
				throw new NoSuchElementException(
				    "CalriraPermissionManager.PermissionTable."
					+ "PrincipalEnumeration: "
					+ "Requested nonexistent element");

			}
			
			Permission out = nextPermission;

			advance();

			return out;
		}

		/**
		 * Takes the next item from the current vector; otherwise it pulls vectors from the table
		 * until one whose first principal includes who turns up. With vectors [p1, p2] (principal
		 * includes who) and [q1] (does not), successive calls give p1, then p2. [q1] is then
		 * skipped and the result is null, which hasMoreElements reports as the end.
		 */
		private void advance() {
		
			boolean found = false;

			if (tableEnumeration == null) {
				nextPermission = null;
				currentVector = null;
			
				return;
			}

			do {
				if (currentVector != null) { 
					if (vectorIndex < currentVector.size()) {
						nextPermission =  (Permission)currentVector.elementAt(vectorIndex++);
						found = true;		
					}	
					else {
						currentVector = null;
					}
				}

				if (found) {
					return;
				}
				else if (!tableEnumeration.hasMoreElements()) {
					currentVector = null;
					// Nulling tableEnumeration makes any later advance return immediately with no
					// next permission.
					tableEnumeration = null;
					nextPermission = null;
					return;
				}
				else {
					// Vectors arrive in Hashtable order, so permissions from different keys come
					// out in no set order.
					currentVector = (Vector)(tableEnumeration.nextElement());

					if ((currentVector == null) || (currentVector.size() < 1)) {
						currentVector = null;
					}
					else if ((((Permission)(currentVector.elementAt(0))).getPrincipal()).includes(who)) {
						vectorIndex = 0;
					}
					else {
						currentVector = null;
					}
				}
			} while (!found);
		}

		public Object nextElement() { return nextPermission(); }
	}
}
