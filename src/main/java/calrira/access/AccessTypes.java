/*
 * Declares the built-in permission types as constants and registers each in two static tables, one
 * keyed by name and one by the value of getTarget(). Callers can then resolve a type from either
 * string.
 */
package calrira.access;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 ** Primitive permission types, along with their abbreviations.
 **
 */
public class AccessTypes {

	/**
	 * Static fields are set up in source order, so both tables exist before the constants and the
	 * static block below use them.
	 */
	private static Hashtable byName = new Hashtable();
	private static Hashtable byAbbreviation = new Hashtable();

	public static final PermissionType READ = 
		new BasicPermissionType("READ", "R");

	public static final PermissionType WRITE = 
		new BasicPermissionType("WRITE", "W");

	public static final PermissionType EXEC = 
		new BasicPermissionType("EXEC", "X");

	public static ExtendedPermissionType EDIT;

	public static final PermissionType ADMIN =
		AllPermissionType.getInstance();

	private static void register(PermissionType type) {
		byName.put(type.getName(), type);
		byAbbreviation.put(type.getTarget(), type);
	}

	static {
		AccessTypes.register(AccessTypes.READ);
		AccessTypes.register(AccessTypes.WRITE);
		AccessTypes.register(AccessTypes.EXEC);
		// EDIT is built here, not at its declaration, so that READ can be added to it as an extra
		// before it is registered.
		EDIT = new ExtendedPermissionType("EDIT","E");
		EDIT.addExtra(READ);
		AccessTypes.register(EDIT);
		AccessTypes.register(AccessTypes.ADMIN);
	}

	/**
	 * Hashtable gives no set order, so the types come out in no particular sequence.
	 */
	public static Enumeration all() {
		return byName.elements();
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public static PermissionType forName(String name) {
		return (PermissionType)byName.get(name);
	}

	public static PermissionType forAbbreviation(String abbreviation) {
		return (PermissionType)byAbbreviation.get(abbreviation);
	}
}
