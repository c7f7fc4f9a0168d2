package calrira.function;

import calrira.expr.ArrayExpression;
import calrira.expr.AssignmentException;
import calrira.expr.EnumerableExpression;
import calrira.expr.Enumerator;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionFailure;
import calrira.expr.TerminalExpression;
import calrira.rule.MatchContext;

/**
 * This class represents an enumeration of the permutations of the arguments
 * given for a group function.  It is implemented either by a quick
 * algorithm which iterates over the permutations, or by a lexicographic
 * algorithm if a particular compare function must be used.
 */

public class Permutation extends TerminalExpression implements EnumerableExpression {


	public static final String NAME = "Permutation";

	/**
	 * A private copy; each enumerator copies it again, so every enumeration starts from this same
	 * order.
	 */
	ArrayExpression elements;
	ElementComparator ordering = null;


	/**
	 * A permutation of the terms of the array.
	 */
	public Permutation(ArrayExpression a) {
		 // This creates a copy of the array.  It allows the client to modify the
		 // array without affecting the permutations we return.
		 elements = new ArrayExpression(a);
		ordering = null;
	}


	/**
	 * A permutation of the terms of the array, ordered by the given
	 * comparator.
	 */
	public Permutation(ArrayExpression a, ElementComparator ordering) {
		 // This creates a copy of the array.  It allows the client to modify the
		 // array without affecting the permutations we return.
		 elements = new ArrayExpression(a);
		  this.ordering = ordering;
	}


	public Expression evaluate(Environment env) {
		return this;
	}

	/**
	 * Always false, so this value is never folded as a constant.
	 */
	public boolean isConstant() {
		return false;
	}

	/**
	 * Each call returns a fresh enumerator. Without a comparator, the swap-based iterator is used
	 * and elements are never compared.
	 */
	public Enumerator enumerate(Environment env) {
		if (ordering == null)
			return new PermutationIterator(elements);
		else
			return new SortedPermutationIterator(elements, env, ordering);
	}

	public boolean isEquivalent(Expression x, MatchContext context, Environment env,
		boolean bidirectional) {
		// Only the same instance matches.
		return (this == x);
	}

	public String getTypeName() {
		return NAME;
	}


	public static void swap(ArrayExpression e, int i, int j)
		throws ExpressionFailure, AssignmentException{

		Expression t = e.getArg(i);
		e.setElement(i,e.getArg(j));
		e.setElement(j,t);
	}


	private static class PermutationIterator implements Enumerator {

		private ArrayExpression elements;
		private int[] s;
		private int[] p;
		private int i,j; // Used in global manipulation
		private int n; // Number of terms

		public PermutationIterator(ArrayExpression toPermute) {
			this.elements = new ArrayExpression(toPermute);

			n = elements.getArgCount();

			// Sized n+1 so levels run 1..n; slot 0 is unused.
			s = new int[n+1];
			for (int k=1; k <= n; k++) {
				s[k] = 0;
			}

			p = new int[n+1];
			for (int k=1; k <= n; k++) {
				p[k] = 1;
			}
		}

		public Expression nextMatch(Environment env) throws ExpressionException {
			if (elements == null) {
				return null;
			}

			// Copied before advancing, so the first call returns the input order unchanged.
			ArrayExpression rval = new ArrayExpression(elements);

			// An empty array yields exactly one empty permutation.
			if (n == 0) {
				elements = null;
				return rval;
			}

			i = n;
			j = 0;
			int temp;
			while (true) {

				temp = s[i] + p[i];
				if (temp < 0) {
					p[i] = -p[i];
					i--;
					continue;
				}

				// When level 1 is exhausted, the arrangement already in rval is the last one, and
				// the next call returns null.
				if (temp == i) {
					// At this level, our options in this recursion level exhausted.
					if (i == 1) {
						// End all recursion
						elements = null;
						return rval;
					}
					else {
						// Ascend to next level of recursion
						j = j + 1;
						p[i] = - p[i];
						i--;
						continue;
					}
				}

				// If we got this far, then we are not at the end of a
				// recursion stage.  So we have to swap some elements
				// in order to obtain the element we generate.
				// Find a and b
				int a, b;
				// a and b differ by p[i], which is always 1 or -1, so each call swaps one adjacent
				// pair; j shifts the window past exhausted levels.
				a = i - s[i] + j - 1;
				b = i - temp + j - 1;

				// Swap elements a and b in array
				Expression t = elements.getArg(a);
				elements.setElement(a,elements.getArg(b));
				elements.setElement(b,t);

				s[i] = temp;

				break;
			}

			return rval;
		}

		public void release() {
			elements = null;
		}
	}


	/**
	 * This enumerator returns the permutations of a set of objects by
	 * sorting them.  It is less efficient than the other enumeration algorithm,
	 * but it has to be used if you supply your own sort order.
	 */
	private static class SortedPermutationIterator implements Enumerator {

		private ArrayExpression elements;
		private int size;
		private ElementComparator ecompare;
		private boolean first;

		public SortedPermutationIterator(ArrayExpression toPermute, Environment env) {
			elements = new ArrayExpression(toPermute);
			size = elements.getArgCount();
			ecompare = StrictComparator.INSTANCE;
			first = true;
		}

		public SortedPermutationIterator(ArrayExpression toPermute, Environment env, ElementComparator ec) {
			elements = new ArrayExpression(toPermute);
			size = elements.getArgCount();
			ecompare = ec;
			first = true;
		}

		public Expression nextMatch(Environment env) throws ExpressionException {
			if (elements == null) {
				return null;
			}

			if (first) {
				first = false;
				// The first result is the sorted order; every later result is the next one in that
				// order.
				QuickSort.sort(elements, ecompare, env);
				return new ArrayExpression(elements);
			}

			// If we get to this point, this is not the first permutation
			// to be generated.

			int k = size - 1;
			int l = size - 1;
			// Finds the rightmost k with elements[k-1] < elements[k]. Using <= 0 skips equal
			// neighbours, so duplicate elements produce each distinct arrangement once.
			while ((k>0) && (ecompare.compare(elements.getArg(k),elements.getArg(k-1),env) <= 0))
				k--;
			k--;
			// Fully descending: there is no next permutation.
			if (k < 0) {
				elements = null;
				return null;
			}

			while ((l > k) && (ecompare.compare(elements.getArg(l),elements.getArg(k),env) <= 0))
				l--;

			// l is the rightmost element greater than elements[k]. For [1,2,3]: k=1 and l=2,
			// giving [1,3,2].
			swap(elements,k,l);

			// Reversing the suffix after k gives its smallest order.
			int i = size - 1;
			int j = ++k;
			while (i>j) {
				swap(elements,i--,j++);
			}

			// A copy, so callers cannot disturb the state used for the next step.
			return new ArrayExpression(elements);
		}

		public void release() {
			elements = null;
		}
	}
}
