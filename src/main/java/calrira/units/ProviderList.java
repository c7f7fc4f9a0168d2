package calrira.units;

import java.util.Enumeration;
import java.util.Vector;

/**
  *  A list of unit providers.  New unit providers can be added and removed.
  */
public class ProviderList implements ProviderCollection {

    private Vector providers;

    public ProviderList() {
        providers = new Vector();
    }

    /**
     * Gets the value associated with the name from the first provider
     * that has one.
     * @param s The name to look up.
     * @return The value, or {@code null} if there is no such entry.
     */
    public Object get(String s) {
        // The count is read once. If the Vector shrinks during the loop, elementAt throws
        // ArrayIndexOutOfBoundsException and the lookup returns null.
        int count = providers.size();

        for (int i=0; i<count; i++) {
            Object p;
            try {
                p = providers.elementAt(i);
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;   // Very unlikely
            }

            // The first provider added has priority. Later providers are consulted only when
            // earlier ones return null.
            Object result = ((UnitProvider)p).get(s);
            
            if (result != null) return result;
        }

        return null;
    }


    /**
     * Returns an enumeration of all the names and values in this UnitProvider
     * or its enclosed UnitProviders
     */
    public Enumeration elements() {
        return new UnitNameEnumeration(this);
    }


    int size() {
        return providers.size();
    }

    UnitProvider elementAt(int i) {
        return (UnitProvider)providers.elementAt(i);
    }


    /**
     *  Adds a new unit provider to this ProviderList
     */
    public void add(UnitProvider provider) {
        int count = providers.size();

        // Check if there's already a provider with the same name.
        // If so, just return without doing anything.
        for (int i=0; i<count; i++) {
            try {
                UnitProvider up = (UnitProvider)providers.elementAt(i);
                if (up.getName().equals(provider.getName())) {
                    return;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // This should not be able to happen
            }
        }

        // Else add the new provider!

        providers.addElement(provider);
    }


    /**
     *  Removes a provider from this ProviderList with the given name.
     *  If the provider is not found, doesn't do anything.
     */
    public void remove(String name) {
        int count = providers.size();

        // Because names are unique, the first match is the only one, and the loop stops there.
        for (int i=0; i<count; i++) {
            try {
                UnitProvider up = (UnitProvider)providers.elementAt(i);
                if (up.getName().equals(name)) {
                    providers.removeElementAt(i);
                    return;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // This should not be able to happen
            }
        }
    }


    /**
     *  Finds a provider in this ProviderList with the given name.
     *  If the provider is found, return it, otherwise return null.
     */
    public UnitProvider find(String name) {
        int count = providers.size();

        for (int i=0; i<count; i++) {
            try {
                UnitProvider up = (UnitProvider)providers.elementAt(i);
                if (up.getName().equals(name)) {
                    return up;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // This should not be able to happen
            }
        }

        return null;
    }

    

}
