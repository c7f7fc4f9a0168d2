package calrira.runtime;

import java.util.Enumeration;

/**
 * A named declaration, such as an interface, with its list of declared
 * function signatures.
 */
public interface ClassDeclaration {
    public String getName();

    /**
     * This may return null; InterfaceChecker treats null as no declarations.
     */
    public Enumeration getDeclarations();
}
