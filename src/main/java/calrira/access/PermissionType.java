package calrira.access;

/**
 * Named action with a target string that can say whether it implies another type.
 */
public interface PermissionType {
    public String getName();
    public String getTarget();
    public boolean implies(PermissionType pt);
}
