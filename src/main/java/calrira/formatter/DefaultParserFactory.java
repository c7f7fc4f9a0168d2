/*
 * Keeps a table of output formatters keyed by dimensions. It is held as two parallel Vectors,
 * where the expression at an index belongs to the dimensions at the same index. setFormatter
 * evaluates the expression once to check that any units in it match the dimensions, then stores
 * the unevaluated expression. getValue finds it again by a linear search. Both public methods are
 * synchronized, so the two Vectors stay in step.
 */
package calrira.formatter;

import calrira.errors.ConformanceException;
import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.UnitValue;
import calrira.units.Exponents;
import calrira.units.UnitMath;

import java.util.Vector;

/**
 * The default SymbolBindings: a list of dimensions, each bound to the
 * expression used to convert values of those dimensions for output, such as
 * <code>length :-> feet</code>.
 */
public class DefaultParserFactory implements SymbolBindings {

	/** The bound dimensions and, at the same indices, their expressions. */
	private Vector dimensions;
	private Vector values;

	public DefaultParserFactory() {
		dimensions = new Vector();
		values = new Vector();
	}

	/**
	 * Binds the expression to the dimensions, replacing any earlier binding.
	 * If the expression is a unit, or a list of units, each must have the
	 * given dimensions; otherwise (a string or a function name, for example)
	 * it is bound as it is.
	 */
	public synchronized void setFormatter(Exponents u, Expression value, Environment env)
		throws ConformanceException {
		Expression v = null;
		try {
			// Only the evaluated result is checked; an expression that fails to evaluate leaves v
			// null and skips every check.
			v = value.evaluate(env);
		} catch (ExpressionException ee) {
			// Not a value that can be checked now; it is bound unchecked.
		}

		if (v instanceof UnitValue)
			checkConformance(u, (UnitValue) v);
		else if (v instanceof ArrayExpression2) {
			ArrayExpression2 list = (ArrayExpression2) v;
			int size = list.getArgCount();
			// Each unit element of a list must conform, so a list holding one element of other
			// dimensions throws for that element; elements that are not units are skipped.
			for (int i = 0; i < size; i++) {
				try {
					Expression e = list.getArg(i);
					if (e instanceof UnitValue)
						checkConformance(u, (UnitValue) e);
				} catch (ExpressionException ee) {
				}
			}
		}

		// The original value is stored, not the evaluated v.
		int index = indexOf(u);
		if (index == -1) {
			dimensions.addElement(u);
			values.addElement(value);
		} else
			values.setElementAt(value, index);
	}

	/** Returns the expression bound to the dimensions, or null. */
	public synchronized Expression getValue(Exponents u) {
		int index = indexOf(u);
		if (index == -1)
			return null;
		return (Expression) values.elementAt(index);
	}

	private int indexOf(Exponents u) {
		int size = dimensions.size();
		// Dimensions are compared with UnitMath.isEqual, and the first match wins; there is never
		// a second match because setFormatter replaces instead of adding.
		for (int i = 0; i < size; i++)
			if (UnitMath.isEqual((Exponents) dimensions.elementAt(i), u))
				return i;
		return -1;
	}

	private static void checkConformance(Exponents u, UnitValue v)
		throws ConformanceException {
		Exponents vu = v.getUnit2().getUnit();
		if (!UnitMath.isEqual(u, vu))
			throw new ConformanceException("Default formatter does not have the dimensions it is bound to.",
										   u, vu);
	}
}
