/*
 * Principal that also exposes string properties by key and an enumeration of their names.
 */
package calrira.access;

import java.util.Enumeration;

public interface User extends Principal {
    public String getProperty(String key);
    public Enumeration getPropertyNames();
}
