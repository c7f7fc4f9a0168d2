/*
 * Permission type that, besides itself, implies a set of extra types added after construction.
 */
package calrira.access;

import java.util.Hashtable;

public class ExtendedPermissionType extends BasicPermissionType {
    private Hashtable extras;
    ExtendedPermissionType(String name, String target) {
        super(name, target);
        extras = null;
    }
    void addExtra(PermissionType type) {
        // Created lazily; extras are keyed by the types themselves, so lookups rely on their
        // equals and hashCode.
        if (extras == null) extras = new Hashtable(5, (float)0.75);
        extras.put(type, type);
    }
    /**
     * Example: with extra B added, implies(B) is true and implies(C) is false unless C is this
     * very object.
     */
    public boolean implies(PermissionType compare) {
        if (super.implies(compare)) return true;
        if (extras != null) return extras.containsKey(compare);
        return false;
    }
}
