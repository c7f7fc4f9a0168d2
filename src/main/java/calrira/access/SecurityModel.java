package calrira.access;

/**
 * Bundles the registries for users, groups, sources and collections, the resolvers and lookups
 * over them, the permission policy, a permission factory and a guard.
 */
public interface SecurityModel {
    public Registry       getUserRegistry();

    public Registry       getGroupRegistry();

    public PrincipalResolver  getLookupRegistry();

    public Registry         getSourceRegistry();

    public Registry       getCollectionRegistry();

    public Lookup         getCompositeRegistry();

    public CollectionLookup   getCollectionLookup();

    public PermissionPolicy  getPermissionPolicy();

    public PermissionFactory getOptionalRule();

    public PermissionGuard    getChecker();

}
