/*
 * Singleton permission type named ALL with target "*" whose implies accepts every argument, so a
 * record holding it matches any requested action.
 */
package calrira.access;

public class AllPermissionType implements PermissionType {
    private static String ALL_NAME = "ALL";
    private static String WILDCARD = "*";

    private static final AllPermissionType INSTANCE =
        new AllPermissionType();

    private AllPermissionType() {}

    public static PermissionType getInstance() {
        return INSTANCE;
    }

    public String getName() {
        return ALL_NAME;
    }
    public String getTarget() {
        return WILDCARD;
    }

    /**
     * Returns true even for null, since the argument is never read.
     */
    public boolean implies(PermissionType pt) {
        return true;
    }
}
