/*
 * Permission policy keeping grants in a primary list and denials in a secondary list, both
 * PermissionManager instances. addPermission, removePermission and findEntry route by sign, and
 * isPermitted consults both lists in the order chosen at construction. Either order yields true
 * only when the primary list returns true and no SecurityCheckException is thrown.
 */
package calrira.access;

import calrira.expr.EnumerationStacker;

import java.util.Enumeration;

public class TieredPermissionPolicy implements PermissionPolicy {
    private PermissionManager primaryList;
    private PermissionManager secondaryList;
    private boolean primaryFirst;

    public TieredPermissionPolicy(boolean primaryFirst) {
        primaryList = new PermissionManager();
        secondaryList = new PermissionManager();
        this.primaryFirst = primaryFirst;
    }
    public Permission findEntry(Principal p, Resource r, PermissionType t,
                                boolean positive) {
        // Positive entries are looked up in the primary list, negative ones in the secondary list.
        if(positive) return primaryList.getPermission(p, r, t, positive);
        return secondaryList.getPermission(p, r, t, positive);
    }
    public boolean isPermitted(Principal p, Resource r, PermissionType t) {
        if(primaryFirst) return permittedWithFirst(p, r, t);
        return permittedWithSecond(p, r, t);
    }
    /**
     * Skips the secondary list when the primary already returns false; a SecurityCheckException
     * from either list yields false.
     */
    private boolean permittedWithFirst(Principal p, Resource r, PermissionType t) {
        boolean result;

        try {
            result = primaryList.hasPermission(p, r, t);
            // only a denial, thrown as an exception, counts from this list
            if (result == true) secondaryList.hasPermission(p, r, t);
        }
        catch(SecurityCheckException e) {
            result = false;
        }
        return result;
    }
    /**
     * Always consults the secondary list first, so a denial there ends the check before the
     * primary list is asked.
     */
    private boolean permittedWithSecond(Principal p, Resource r, PermissionType t) {
        boolean result;

        try {
            // only a denial, thrown as an exception, counts from this list
            secondaryList.hasPermission(p, r, t);
            result = primaryList.hasPermission(p, r, t);
        }
        catch(SecurityCheckException e) {
            result = false;
        }
        return result;
    }
    public Enumeration getPermissions(Principal p) {
        // Combines both lists' permissions for p into one enumeration.
        EnumerationStacker es = new EnumerationStacker();
        es.push(primaryList.principalPermissions(p));
        es.push(secondaryList.principalPermissions(p));
        return es;
    }
    public Enumeration getPermissionsOfType(Principal p, PermissionType pt) {
        // Filters the combined enumeration lazily by type implication through PermissionFilter.
        return new PermissionFilter(getPermissions(p), pt);
    }
    /**
     * Records whose isPositive returns true go to the primary list, the rest to the secondary one.
     */
    public void addPermission(Permission p) {
        if (p.isPositive()) primaryList.addPermission(p);
        else secondaryList.addPermission(p);
    }
    /**
     * Routes by the same sign as addPermission, so the record is sought in the list it was added
     * to.
     */
    public void removePermission(Permission p) {
        if (p.isPositive()) primaryList.removePermission(p);
        else secondaryList.removePermission(p);
    }
}
