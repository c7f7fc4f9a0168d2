package calrira.access;

/**
 ** A principal is a grantee of permissions on a collection
 ** in a nondeterministic graph.
 **
 */
public interface Principal extends Member {

}
