package calrira.access;

/**
 * Checks a principal's right of a given type on a resource, signalling refusal with
 * PermissionException.
 */
public interface PermissionGuard {
    public void check(Resource resource,
                      Principal principal,
                      PermissionType type,
                      boolean positive)
        throws PermissionException;
}
