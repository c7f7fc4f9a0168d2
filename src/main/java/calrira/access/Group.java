/*
 * Principal exposing enumerations of its members and its subgroups.
 */
package calrira.access;

import java.util.Enumeration;

public interface Group extends Principal {
    public Enumeration getMembers();
    public Enumeration getSubgroups();
}
