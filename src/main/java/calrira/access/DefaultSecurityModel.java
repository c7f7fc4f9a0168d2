/*
 * Assembles the default registries and policy that a security model exposes, all built in the
 * constructor and handed out by getters. Principal names resolve against groups before users, and
 * a chained lookup runs over the collection and source registries. Permissions go to a tiered
 * policy checked primary list first.
 */
package calrira.access;

public class DefaultSecurityModel implements SecurityModel {
    private Registry         userRegistry;
    private Registry         groupRegistry;
    private PrincipalResolver        lookupRegistry;
    private Registry       sourceRegistry;
    private Registry       collectionRegistry;
    private Lookup        compositeRegistry;
    /**
     * collectionLookup, optionalRule and checker are never assigned here, so their getters return
     * null.
     */
    private CollectionLookup   collectionLookup = null;
    private PermissionPolicy  permissionPolicy;
    private PermissionFactory optionalRule = null;
    private PermissionGuard    checker = null;

    public DefaultSecurityModel() {
        userRegistry = new AbstractManager();
        groupRegistry = new AbstractManager();
        // Seeds the group registry with EVERYONE before the resolver is built over it.
        groupRegistry.addSource(new GroupSource());
        // Groups first: when a group and a user share a name, the group is returned.
        lookupRegistry = new ChainedResolver(groupRegistry, userRegistry);
        sourceRegistry = new AbstractManager();
        collectionRegistry = new AbstractManager();
        collectionRegistry.addSource(new CollectionSource());
        compositeRegistry = new ChainedLookup(collectionRegistry,
                                              sourceRegistry);
        // true selects the primary-first check order in TieredPermissionPolicy.
        permissionPolicy = new TieredPermissionPolicy(true);
    }

    public Registry getUserRegistry() {
        return userRegistry;
    }

    public Registry getGroupRegistry() {
        return groupRegistry;
    }

    public PrincipalResolver getLookupRegistry() {
        return lookupRegistry;
    }

    public Registry getSourceRegistry() {
        return sourceRegistry;
    }

    public Registry getCollectionRegistry() {
        return collectionRegistry;
    }

    public Lookup getCompositeRegistry() {
        return compositeRegistry;
    }

    public CollectionLookup getCollectionLookup() {
        return collectionLookup;
    }

    public PermissionPolicy getPermissionPolicy() {
        return permissionPolicy;
    }

    public PermissionFactory getOptionalRule() {
        return optionalRule;
    }

    public PermissionGuard getChecker() {
        return checker;
    }
}
