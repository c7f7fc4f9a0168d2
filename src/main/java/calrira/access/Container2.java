package calrira.access;

import java.util.Enumeration;

/**
 * Member that can hold children, with add and remove reporting failure through NodeException, plus
 * enumerations over its children and parents.
 */
public interface Container2 extends Member {
    public void addChild(Member child) throws NodeException;
    public void removeChild(Member child) throws NodeException;
    public Enumeration getChildren();
    public Enumeration getParents();
}
