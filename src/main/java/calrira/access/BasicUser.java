/*
 * User identified by name, with an optional string property map that is created on the first
 * write.
 */
package calrira.access;

import calrira.errors.ErrorCategory;
import calrira.errors.ErrorLevel;
import calrira.errors.ErrorLogger;

import java.util.Enumeration;
import java.util.Hashtable;

public class BasicUser extends AbstractNode implements User {
    private Hashtable properties;

    public BasicUser(String name) {
        super(name);
        properties = null;
    }
    /**
     * Equal to any User with the same name, whatever its class; hashCode uses that same name, so
     * the two stay consistent for hash tables.
     */
    public boolean equals(Object obj) {
        if(obj instanceof User)
            return((User)obj).getName().equals(getName());
        return false;
    }
    public int hashCode() {
        return getName().hashCode();
    }
    /**
     * A null key is only reported and nothing changes; a null value removes the key, since
     * Hashtable rejects null values.
     */
    public void setProperty(String key, String value) {
        if(key==null)
            ErrorLogger.report("BasicUser.setProperty", ErrorLevel.ERROR,
                               ErrorCategory.GENERAL,
                               "BasicUser.setProperty: key is null!");
        else {
            if(properties==null) initProperties();
            if(value==null) properties.remove(key);
            else properties.put(key,value);
        }
    }
    public String getProperty(String key) {
        // Before any property is set, both getters return null rather than an empty result.
        if(properties==null) return null;
        return (String)properties.get(key);
    }
    public Enumeration getPropertyNames() {
        if(properties==null) return null;
        return properties.keys();
    }
    private void initProperties() {
        properties = new Hashtable(7);
    }
}
