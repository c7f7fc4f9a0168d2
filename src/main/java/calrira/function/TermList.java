package calrira.function;

import calrira.expr.ArrayExpression;
import calrira.expr.NonTerminalExpression;
import calrira.expr.NumericExpression;
import calrira.interval.NumericValue;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A little helper class that keeps track of numerical terms, their associated
 * exponents, and maintains the list in sorted order.
 */
public class TermList {
    /**
     * A distinct value paired with its multiplicity, used as the exponent when the list is turned
     * into [value, count] pairs.
     */
    public static class Term {
        public NumericValue number;
        public int count;

        public Term(NumericValue number) {
            this.number = number;
            this.count = 1;
        }

        public Term(NumericValue number, int count) {
            this.number = number;
            this.count = count;
        }

        public NumericValue first() { return number; }
        public int elements() { return count; }
    }

    /** A vector of Terms. */
    private Vector terms = new Vector();

    /** Add a value to the TermList in sorted order, incrementing the
        count value if it is already present. */
    public void addTerm(NumericValue v, int count) {
        int num = terms.size();
        for (int i=0; i<num; i++) {
            // The list is kept in descending order. A positive c means v is larger, so it goes in
            // front of the first smaller element. Adding 4 to [5, 3] gives [5, 4, 3].
            int c = NumericValue.compare(v, ((Term)(terms.elementAt(i))).number);

            // If v was already in the list, then just increment the count of the
            // element in the list, and return.
            if (c == 0) {
                ((Term)(terms.elementAt(i))).count += count;
                return;
            }

            // Inserting here leaves the descending order intact, and no entry is ever duplicated.
            if (c > 0) {
                terms.insertElementAt(new Term(v, count), i);
                return;
            }
        }

        // The value v is less than all the other elements in the list, so
        // add it at the end.
        terms.insertElementAt(new Term(v, count), num);
    }

    /** Return an Enumeration of the Term objects, in order, of the Terms
        in this List. */
    public Enumeration elements() {
        return terms.elements();
    }

    /** Return a reference to the last Term object in the list. */
    public Term last() {
        // This is the smallest value. Vector.elementAt throws ArrayIndexOutOfBoundsException on an
        // empty list.
        return (Term) terms.elementAt(terms.size()-1);
    }

    /** Return a reference to the first Term object in the list. */
    public Term first() {
        // This is the largest value. It throws on an empty list, like last().
        return (Term) terms.elementAt(0);
    }

    /** Convert this TermList to an ordered Array expression. */
    public ArrayExpression toExpression() {
        int num = terms.size();
        ArrayExpression ae = new ArrayExpression(num);
        // Walking backwards puts the array in ascending order. For [5, 3], each counted once, it
        // gives [[3, 1], [5, 1]].
        for (int i=num-1; i>=0; i--) {
            Term t = (Term) terms.elementAt(i);
            NonTerminalExpression ae2 = new ArrayExpression(2);
            ae2.addChild(NumericExpression.fromValue(t.number));
            ae2.addChild(NumericExpression.fromInt(t.count));
            ae.addChild(ae2);
        }
        return ae;
    }
}
