/*
 * Singleton group named EVERYONE; it inherits an includes that returns true, so it counts every
 * member, while its member and subgroup enumerations are null.
 */
package calrira.access;

import java.util.Enumeration;

public class EveryoneGroup extends ImmutableGroup implements Group {
    private static final String NAME = "EVERYONE";

    public static final EveryoneGroup INSTANCE =
        new EveryoneGroup();

    private EveryoneGroup() {
        super();
    }
    /**
     * Identity equality, so only INSTANCE equals it.
     */
    public boolean equals(Object obj) {
        return this == obj;
    }
    public String getName() {
        return NAME;
    }
    public Enumeration getMembers() {
        return null;
    }
    public Enumeration getSubgroups() {
        return null;
    }
}
