/*
 * Package-private Source holding groups by name, seeded with the EVERYONE group so a group
 * registry it is added to can resolve that name.
 */
package calrira.access;

import java.util.Enumeration;
import java.util.Hashtable;

class GroupSource implements Source {
    private static final String NAME = "MagicGroupSource";
    private Hashtable groups;

    public GroupSource() {
        groups = new Hashtable(5);
        Group everyone = EveryoneGroup.INSTANCE;
        groups.put(everyone.getName(), everyone);
    }
    public Group getGroup(String name) {
        return(Group)groups.get(name);
    }
    public Enumeration getNames() {
        return groups.keys();
    }
    public String getName() {
        return NAME;
    }
    /**
     * Same lookup as getGroup, typed Object for Source; unknown names give null.
     */
    public Object get(String name) {
        return getGroup(name);
    }
}
