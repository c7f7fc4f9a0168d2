package calrira.units;

import calrira.interval.NumericException;
import java.util.Vector;

/**
 *  Manages the details of English unit names and creates instances of
 *  Quantity2 for given English unit names.
 */
public class EnglishUnitManager extends UnitManager {

    public EnglishUnitManager(EvalContext symbols) {
        super(symbols);
    }

    /**
     *  Returns a Quantity2 representing one of the specified unit.
     */
    public Quantity2 getUnit(String name) {
        // Try simple, unit name, as-is:
        Object result = units.get(name);

        if (result != null) {
            return (Quantity2)result;
        }

        // The trailing-'s' check is made on the full name. It is reused after a prefix is removed.
        boolean ends_in_s = name.endsWith("s");

        // If the unit name ends in 's', try to remove it and look up
        // the result (this is done on the base unit,
        // before trying to break apart the prefix.)
        if (ends_in_s && name.length() > 2) {
            String nameModified = name.substring(0,name.length()-1);

            result = units.get(nameModified);

            if (result != null) {
                return (Quantity2)result;
            }
        }

        // If we get here, we have no unit with that name, even with an
        // extra "s".  Add the prefixes one by one and try again.

        Vector prefixes_v = findPrefixes(name);
        if (prefixes_v == null) {
            // No prefixes, and the name is not a unit... return null.
            return null;
        }

        int prefixesCount = prefixes_v.size();
        // Prefixes are tried in the order findPrefixes returns them, and the first one that
        // resolves wins.
        for (int prefixIndex=0; prefixIndex<prefixesCount; prefixIndex++) {
            String prefix = (String)prefixes_v.elementAt(prefixIndex);

            // If it doesn't start with the given prefix, don't even consider it.
            if (name.startsWith(prefix)) {
                try {
                    // Fix up the name by removing the prefix.
                    String partialName = name.substring(prefix.length());

                    // Try looking up the rest as-is
                    result = units.get(partialName);
                    if (result != null) {
                        // The result is the base unit multiplied by the prefix's quantity.
                        return UnitMath2.multiply((Quantity2)result,
                                                   prefixes.findVariable(prefix));
                    }

                    // If it ends in an 's', try looking up without an 's'
                    if (ends_in_s) {
                        partialName = partialName.substring(0,partialName.length()-1);

                        result = units.get(partialName);
                        if (result != null) {
                            // Our prefix has retrieved a quantity.  Do the
                            // multiplication.
                            return UnitMath2.multiply((Quantity2)result,
                                                       prefixes.findVariable(prefix));
                        }
                    }
                } catch (NumericException e) {
                    // Should NOT be able to happen.  Print to debug just in case
                    // it does.
                    System.err.println("Unexpected exception in EnglishUnitManager.getUnit: \n" +
                                       e);
                }
            }

        }

        // If we've made it this far, we certainly can't find the unit...
        return null;
        
    }


}
