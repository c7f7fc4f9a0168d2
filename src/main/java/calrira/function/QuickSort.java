package calrira.function;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

import java.util.Random;

/**
 * This class implements a quick sort of a data structure.
 * It includes java.util.Random to randomize the selection of
 * the pivot point so that the algorithm becomes on average
 * O(n log n) for certain types of presorted data.
 */

public class QuickSort {

	private QuickSort() {}

	static Random random = new Random();

	/**
	 * Locks the array for the whole sort. An empty array gives r = -1 and a one-element array
	 * gives r = 0, so neither is touched.
	 */
	public static void sort(ArrayExpression2 e, ElementComparator ec, Environment env) throws ExpressionException {
		synchronized (e) {
			sortRange(e, 0, e.getArgCount()-1, ec, env);
		}
	}

	private static void sortRange(ArrayExpression2 e, int p, int r, ElementComparator ec, Environment env) throws ExpressionException {
		if (r > p) {
			int q = partition(e, p, r, ec, env);
			sortRange(e, p, q-1, ec, env);
			sortRange(e, q+1, r, ec, env);
		}
	}

	private static int partition(ArrayExpression2 e, int p, int r, ElementComparator ec, Environment env) throws ExpressionException {
		// Here, randomly select a pivot between the boundaries given us
		int pivotdex = ( ( random.nextInt()>>>1 ) % (r-p+1) ) + p;
		// The pivot reference is read before the swap below moves it to r, so it still names the
		// same element.
		Expression pivot = e.getArg(pivotdex);

		// Move the pivot to the end of the range.
		if (pivotdex != r) {
			swap(e,pivotdex,r);
		}
		// Pre-increment and pre-decrement make the first scans start at p and r-1.
		int i = p-1;
		int j = r;
		while (true) {
			i++;
			// Only an exact 1 or -1 from compare moves a scan; the index bounds stop each scan at
			// r or p.
			while ((ec.compare(pivot, e.getArg(i), env) == 1) && i != r) {
				i++;
			}
			do {
				j--;
			} while ((ec.compare(pivot, e.getArg(j), env)  == -1) && j != p);
			if (i >= j)
				break;
			swap(e,i,j);
		}
		// Puts the pivot at its final sorted index.
		swap(e,i,r);
		return i;
	}

	private static void swap(ArrayExpression2 e, int i, int j) throws ExpressionException {
		Expression t = e.getArg(i);
		e.setElement(i,e.getArg(j));
		e.setElement(j,t);
	}
}
