/*
 * An ordered list expression built on the children vector that NonTerminalExpression manages.
 * Elements are appended, inserted or set by index. Evaluation builds a fresh array of the
 * evaluated elements and leaves this one untouched. It can also be an assignment target: it walks
 * its elements as variables and hands each one the matching value. Constancy and equivalence are
 * both decided element by element.
 */
package calrira.expr;

import calrira.rule.MatchContext;

/**
 * This class represents an array (list) of expressions.  Evaluating an
 * array evaluates each element in order and gives a new array of the
 * values.
 */

public class ArrayExpression extends NonTerminalExpression
                             implements ArrayExpression2, EnumerableExpression, AppendableExpression,
                                        AssignableExpression {

    /**
     * Creates an empty array with room for the given number of elements.
     * Elements are then added with add or addChild.
     */
    public ArrayExpression(int capacity) {
        super(capacity);
    }

    /**
     * Creates an array holding the same elements as another.  The list is
     * copied, the elements are shared.
     */
    public ArrayExpression(ArrayExpression other) {
        super(other);
    }

    /**
     * Appends an element.
     */
    public void add(Expression e) {
        addChild(e);
    }

    /**
     * Same as add.
     */
    public void appendChild(Expression e) {
        addChild(e);
    }

    /**
     * Inserts an element at the given index; later elements shift up by one.
     */
    public void insertElement(int index, Expression e) {
        insertChild(index, e);
    }

    /**
     * Sets an element.  An index past the end grows the array, padding
     * with nulls, so a fresh array may be filled in any order.
     */
    public void setElement(int index, Expression e) throws AssignmentException {
        if (index < 0)
            throw new AssignmentException("ArrayExpression.setElement asked for index " +
                                          index, this);
        // The children vector may still be null here, so it is created with exactly index + 1
        // slots of room.
        if (children == null)
            children = new java.util.Vector(index + 1);
        // For example, setting index 3 on an empty array grows it to four slots, [null, null,
        // null, e].
        if (index >= children.size())
            children.setSize(index + 1);
        setChild(index, e);
    }

    /**
     * Assigns a list of values to a list of variables, pairwise, as in
     * [a, b] = [1, 2] or multifor [a, b] = ...  Variables without a value
     * become undefined; a value that is not a list goes to the first one.
     */
    public void assign(Expression value, Environment env) throws ExpressionException {
        int c = getArgCount();
        // A value that is not an array counts as one value, so vcount is 1. For example, [a, b, c]
        // = [1, 2] leaves c undefined, and [a, b] = 5 gives a 5 and b undefined.
        int vcount = (value instanceof ArrayExpression2) ? value.getArgCount() : 1;
        for (int i=0; i<c; i++) {
            Expression target = getArg(i);
            // Targets are checked one by one as they are reached, so the targets before a bad one
            // have already been assigned when the exception is thrown.
            if (!(target instanceof AssignableExpression))
                throw new AssignmentException("Cannot assign to " + env.format(target), this);
            Expression v = UndefinedExpression.INSTANCE;
            if (i < vcount)
                v = (value instanceof ArrayExpression2) ? value.getArg(i) : value;
            ((AssignableExpression) target).assign(v, env);
        }
    }

    /**
     * Evaluates each element in order and returns a new array of the values.
     */
    public Expression evaluate(Environment env) throws ExpressionException {
        int c = getArgCount();
        // Created with room for c elements, so adding the evaluated values does not need to grow
        // the vector.
        ArrayExpression result = new ArrayExpression(c);
        for (int i=0; i<c; i++)
            result.add(getArg(i).evaluate(env));

        return result;
    }

    /**
     * Returns an Enumerator over the elements, in order.
     */
    public Enumerator enumerate(Environment env) {
        return new ListCursor(this);
    }

    /**
     * An array is constant if all of its elements are.
     */
    public boolean isConstant() {
        int c = getArgCount();
        // getArg can throw ExpressionFailure; a failure makes the answer false rather than
        // propagating.
        try {
            for (int i=0; i<c; i++)
                if (!getArg(i).isConstant())
                    return false;
        } catch (ExpressionFailure ife) {
            return false;
        }
        return true;
    }

    /**
     * Two arrays are equivalent if their elements are, pairwise and in order.
     */
    public boolean isEquivalent(Expression o, MatchContext context,
                                Environment env, boolean commit) {
        // Any ArrayExpression2 can match, not only an ArrayExpression; the elements are then
        // compared by childrenEqual.
        if (!(o instanceof ArrayExpression2))
            return false;
        return childrenEqual(o, context, env, commit);
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

}
