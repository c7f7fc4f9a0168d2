/*
 * Carries a break out of nested evaluation as an ExpressionException3, holding the target label
 * and the statement that raised it. Loops read getLabel to decide whether the break is meant for
 * them.
 */
package calrira.expr;

/**
 * Thrown by a break statement, to be caught by an enclosing loop.  A
 * labeled break stops only the loop with the same label.
 */
public class BreakException extends ExpressionException3 implements Labeled {

    /**
     * The label of the loop to stop, or null for the innermost loop.
     */
    private String label;

    /**
     *  Fully initializes a BreakException with no label.
     */
    public BreakException(LabeledStatement source) {
        // Delegates with a null label, which selects the message without a label name.
        this(null, source);
    }

    /**
     *  Fully initializes a BreakException with the given label.
     */
    public BreakException(String label, LabeledStatement source) {
        // Seen by the user only when no enclosing loop catches it.
        super(label == null ? "Break statement used outside a loop"
                            : "Break statement used outside a loop labeled " + label,
              source);
        this.label = label;
    }

    /**
     * Returns the label of the loop to stop, or null.
     */
    public String getLabel() {
        return label;
    }
}
