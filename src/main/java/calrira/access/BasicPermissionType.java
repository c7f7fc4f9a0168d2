/*
 * Permission type made of a name and a target string.
 */
package calrira.access;

public class BasicPermissionType implements PermissionType {
    private String name;
    private String target;
    BasicPermissionType(String name, String target) {
        this.name = name;
        this.target = target;
    }
    public String getName() {
        return name;
    }
    public String getTarget() {
        return target;
    }
    /**
     * equals isn't overridden here, so implies holds only for this very object; another instance
     * with equal name and target doesn't match.
     */
    public boolean implies(PermissionType compare) {
        return equals(compare);
    }
}
