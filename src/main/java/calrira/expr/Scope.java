package calrira.expr;

import java.util.Vector;

/**
 * Failures surface as AssignmentException. declare can also throw ExpressionSyntaxException, which
 * the comment on declare ties to the variable already existing in this scope.
 */
public interface Scope {

    /** Look up a symbol in the current scope, returning
        its accumulator.  If create is true, an accumulator
        may be created.  If the symbol is not found and
        none is created, return null.
    */
    public Accumulator lookup(String symbolName, boolean create)
             throws AssignmentException;

    /** Assign a value to a variable in the current scope.
        Return the accumulator that was updated.  If value is null,
        the symbol is undefined and null is returned.
    */
    public Accumulator assign(String symbolName, Expression value)
	throws AssignmentException;

    /** Declare a variable in the current scope.  If the variable
        already exists in the scope, then throw an exception.
	Return the accumulator that was updated.
    */
    public Accumulator declare(String symbolName, Vector types, Expression value)
			throws ExpressionSyntaxException, AssignmentException;

    /** Define a variable in the topmost frame that permits it,
        hiding any binding of the same name in lower frames.
	Return the accumulator that was created.
    */
    public Accumulator defineValue(String symbolName, Expression value)
			throws AssignmentException;

    /** Push a variable binding frame onto the current scope. */
    public void pushFrame(VariableBindings frame, boolean saveStack);

    /** Get the variable binding frame at the top of this scope. */
    public VariableBindings getFrame();

}
