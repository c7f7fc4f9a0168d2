package calrira.access;

import java.util.Enumeration;

/**
 * Stores positive and negative permissions, answers whether a principal may act on a resource,
 * finds a specific entry by sign, and enumerates a principal's permissions, optionally by type.
 */
public interface PermissionPolicy {
    public Permission findEntry(Principal p, Resource r, PermissionType t,
                                boolean positive);
    public boolean isPermitted(Principal p, Resource r, PermissionType t);
    public Enumeration getPermissionsOfType(Principal p, PermissionType t);
    public Enumeration getPermissions(Principal p);
    public void addPermission(Permission p);
    public void removePermission(Permission p);
}
