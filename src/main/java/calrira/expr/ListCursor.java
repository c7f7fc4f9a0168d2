/*
 * Walks an ArrayExpression2 by position, returning one element per nextMatch call and null at the
 * end or after release.
 */
package calrira.expr;

/**
 * An Enumerator that walks through the elements of an array, in order.
 * Returns null once they are exhausted.
 */
public class ListCursor implements Enumerator {

    /**
     * The array being walked; dropped on release.
     */
    private ArrayExpression2 list;

    /**
     * The index of the next element.
     */
    private int index;

    public ListCursor(ArrayExpression2 list) {
        this.list = list;
        this.index = 0;
    }

    public Expression nextMatch(Environment env) throws ExpressionException {
        // A released cursor and an exhausted one both give null, so callers cannot tell them
        // apart. For a two-element list, the third call returns null.
        if (list == null || index >= list.getArgCount())
            return null;
        return list.getArg(index++);
    }

    public void release() {
        list = null;
    }
}
