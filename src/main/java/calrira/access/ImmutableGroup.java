/*
 * Base for fixed groups and collections: it includes every member, refuses changes and has no
 * children or parents. Subclasses supply getName and may override includes to narrow membership.
 */
package calrira.access;

import calrira.errors.ErrorCategory;
import calrira.errors.ErrorLevel;
import calrira.errors.ErrorLogger;

import java.util.Enumeration;

public abstract class ImmutableGroup implements Container2 {
    public abstract String getName();
    public boolean isImmutable() {
        return true;
    }
    public boolean includes(Member node) {
        return true;
    }
    /**
     * Logs an error, then throws NodeException; a null node fails with NullPointerException at
     * getName before anything is logged.
     */
    public void addChild(Member node) throws NodeException {
        ErrorLogger.report("Every.addChild",
                           ErrorLevel.ERROR, ErrorCategory.GENERAL,
                           "Every.addChild: Attempted to add "+
                           node.getName()+" to magical group.");
        throw new NodeException("Every.addChild: cannot alter.");
    }
    /**
     * Removal is refused the same way as addition.
     */
    public void removeChild(Member node) throws NodeException {
        ErrorLogger.report("Every.removeChild",
                           ErrorLevel.ERROR, ErrorCategory.GENERAL,
                           "Every.removeChild: Attempted to remove "+
                           node.getName()+" from magical group.");
        throw new NodeException("Every.removeChild: cannot alter.");
    }
    /**
     * Both enumerations are null, so callers must check before iterating.
     */
    public Enumeration getChildren() {
        return null;
    }
    public Enumeration getParents() {
        return null;
    }
}
