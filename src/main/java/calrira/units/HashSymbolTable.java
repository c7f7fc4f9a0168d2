/*
 * Keeps quantities by name in a Hashtable and base dimensions in a Vector, where each dimension's
 * position is its index, so addDimension returns the next free index and getDimension reads it
 * back.
 */
package calrira.units;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  A symbol table that keeps its quantities in a Hashtable and its
 *  base dimensions in a Vector, by index.
 */
public class HashSymbolTable implements EvalContext {

    private Hashtable variables;
    private Vector dimensions;

    public HashSymbolTable() {
        variables = new Hashtable();
        dimensions = new Vector();
    }

    public BaseDimension getDimension(int index) {
        // Negative and too-large indexes both give null, which lets a caller walk indexes from 0
        // until the first null.
        if (index >= 0 && index < dimensions.size())
            return (BaseDimension) dimensions.elementAt(index);
        else
            return null;
    }

    public int addDimension(BaseDimension dimension) {
        dimensions.addElement(dimension);
        return dimensions.size()-1;
    }

    public Enumeration getNames() {
        // Hashtable enumerates its keys in no fixed order.
        return variables.keys();
    }

    public Quantity2 findVariable(String name) {
        return (Quantity2) variables.get(name);
    }

    public void put(String name, Quantity2 value) {
        variables.put(name, value);
    }

}
