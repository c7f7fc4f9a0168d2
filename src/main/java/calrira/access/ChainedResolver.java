/*
 * Resolves a principal name by asking the primary registry first, and the fallback only when that
 * yields null.
 */
package calrira.access;

public class ChainedResolver implements PrincipalResolver {
    private Registry primary;
    private Registry fallback;
    ChainedResolver(Registry primary, Registry fallback) {
        this.primary=primary;
        this.fallback=fallback;
    }
    public Principal resolve(String name) {
        // An entry that isn't a Principal throws ClassCastException; null means neither registry
        // knows the name.
        Principal result = (Principal)primary.getEntry(name);

        if(result==null) {
            result = (Principal)fallback.getEntry(name);
        }
        return result;
    }
}
