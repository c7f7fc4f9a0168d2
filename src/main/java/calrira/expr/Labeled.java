package calrira.expr;

/**
 *  An interface for objects that have labels associated with them.
 *
 */

public interface Labeled {
    /**
     * Returns the label associated with this object.
     */
    public String getLabel();
}
