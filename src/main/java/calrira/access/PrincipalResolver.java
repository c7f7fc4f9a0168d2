package calrira.access;

/**
 * Turns a name into a principal; ChainedResolver returns null when no registry knows it.
 */
public interface PrincipalResolver {
    public Principal resolve(String name);
}
