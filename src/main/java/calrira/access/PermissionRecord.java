/*
 * Record binding a principal, resource and permission type to a grant or a denial. covers compares
 * all four fields by equals, while implies matches by inclusion and lets a denial surface as an
 * exception.
 */
package calrira.access;

public class PermissionRecord implements Permission {
    private Principal principal;
    private Resource content;
    private PermissionType type;
    private boolean granted;

    public PermissionRecord(Resource cont, Principal princ,
                            PermissionType type, boolean grant) {
        content = cont;
        principal = princ;
        this.type = type;
        granted = grant;
    }
    public Principal getPrincipal() {
        return principal;
    }
    public Resource  getResource() {
        return content;
    }
    public PermissionType getAction() {
        return type;
    }
    public boolean isPositive() {
        return granted;
    }
    public boolean matchesPrincipal(Principal p) {
        return principal.equals(p);
    }
    public boolean matchesResource(Resource r) {
        return content.equals(r);
    }
    public boolean matchesAction(PermissionType t) {
        return type.equals(t);
    }
    public boolean matchesSign(boolean positive) {
        return granted==positive;
    }
    /**
     * Exact match for finding a stored record; unlike implies, it doesn't widen through includes
     * or type implication.
     */
    public boolean covers(Permission perm) {
        return (matchesPrincipal(perm.getPrincipal())    &&
                matchesResource(perm.getResource())      &&
                matchesAction(perm.getAction())          &&
                matchesSign(perm.isPositive()));
    }
    public boolean implies(Principal p, Resource r, PermissionType t)
        throws SecurityCheckException {
        // Inclusion, not equality: a record for EVERYONE or EVERYTHING, whose includes returns
        // true, applies to every principal or resource.
        if (!(principal.includes(p)&&content.includes(r)&&type.implies(t)))
            return false;
        // A matching denial throws instead of returning false, so callers can tell no match from
        // an explicit refusal; the message names this record's type, not t.
        if (granted) return true;
        throw new SecurityCheckException(
            "Permission Denied, Principal="+p.getName()+
            " Content="+r.getName()+" PermissionType="+type.getName());
    }
}
