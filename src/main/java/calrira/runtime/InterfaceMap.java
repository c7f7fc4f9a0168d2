package calrira.runtime;

/**
 * A registry of interface declarations, looked up by name.
 */
public class InterfaceMap extends calrira.units.ProviderList implements InterfaceRegistry
{   public InterfaceMap()
    {
    }

    /**
     * The stored entry is cast, so anything registered under this name must be a ClassDeclaration,
     * or the lookup throws ClassCastException.
     */
    public ClassDeclaration findInterface(String name)
    {
        return (ClassDeclaration) get(name);
    }

    public Object get(String key)
    {
        return super.get(key);
    }
}
