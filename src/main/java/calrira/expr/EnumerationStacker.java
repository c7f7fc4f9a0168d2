/*
 * Concatenates pushed Enumerations into one sequence. hasMoreElements advances current past
 * exhausted enumerations, and nextElement relies on that call to leave current at one that still
 * has elements. The size is read on every check, so enumerations pushed after the walk has begun
 * are still reached. The index only grows, so an enumeration already passed is never revisited.
 */
package calrira.expr;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 *  An Enumeration that chains several enumerations: the elements of the
 *  first one pushed come first, then those of the next, and so on.
 */
public class EnumerationStacker implements Enumeration {

    /**
     *  The enumerations, in the order they were pushed.
     */
    private Vector enumerations = new Vector();

    /**
     *  The index of the enumeration currently being walked.
     */
    private int current = 0;

    public EnumerationStacker() {
    }

    /**
     *  Adds an enumeration after those already pushed.
     */
    public void push(Enumeration e) {
        enumerations.addElement(e);
    }

    public boolean hasMoreElements() {
        // Exhausted enumerations are skipped, so an empty one in the middle does not end the walk.
        while (current < enumerations.size()) {
            if (((Enumeration) enumerations.elementAt(current)).hasMoreElements())
                return true;
            current++;
        }
        return false;
    }

    public Object nextElement() {
        // This call moves current to the first enumeration that still has elements. If none is
        // left, or nothing was pushed, it throws instead.
        if (!hasMoreElements())
            throw new NoSuchElementException("EnumerationStacker");
        return ((Enumeration) enumerations.elementAt(current)).nextElement();
    }
}
