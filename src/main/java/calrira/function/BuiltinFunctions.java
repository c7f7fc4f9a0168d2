/*
 * Registers the language's core built-in functions in one shared table when the class first loads,
 * and supplies static helpers that turn argument expressions into Java values. Each built-in is an
 * anonymous AbstractFunction that reads its arguments from the argument array by position. The
 * helpers accept only unit values and report anything else with a shared exception instance, so
 * callers catch it and give their own message, as setPrecision does.
 */
package calrira.function;

import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.SymbolExpression;
import calrira.expr.UnitValue;
import calrira.expr.VoidExpression;
import calrira.interval.Numeric;
import calrira.interval.NumericMath;
import calrira.interval.NumericValue;
import calrira.interval.RealValue;
import calrira.parser.CalriraVersion;
import calrira.rule.TransformFunction;
import calrira.units.Exponents;
import calrira.units.Quantity2;
import calrira.units.ResolverTable;
import calrira.units.UnitMath;
import calrira.units.UnitMath2;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * The built-in functions that belong to the language itself rather than to
 * a library, and the conversions from expressions to Java values that the
 * other function sources use to read their arguments.
 */
public class BuiltinFunctions extends FunctionTable {

	/**
	 * This is the only table, because the constructor is private; it registers every function
	 * once.
	 */
	public static final BuiltinFunctions INSTANCE = new BuiltinFunctions();

	private BuiltinFunctions() {
		super("BuiltinFunctions");
		registerFunctions();
	}

	private void registerFunctions() {
		// CalriraVersion[] gives the version of the interpreter as a string.
		registerFunction("CalriraVersion", new AbstractFunction(0, true) {
			public Expression evaluateBody(Environment env, Expression args) {
				return new StringExpression(CalriraVersion.VERSION);
			}
		});

		// print[x] and println[x] write a value to the output.  Strings are
		// written as their text, other values as they are formatted.
		registerFunction("print", new AbstractFunction(1, false) {
			public Expression evaluateBody(Environment env, Expression args)
				throws ExpressionException {
				env.output(outputText(args.getArg(0), env));
				return VoidExpression.INSTANCE;
			}
		});

		registerFunction("println", new AbstractFunction(1, false) {
			public Expression evaluateBody(Environment env, Expression args)
				throws ExpressionException {
				env.outputln(outputText(args.getArg(0), env));
				return VoidExpression.INSTANCE;
			}
		});

		// println[] ends the line.
		registerFunction("println", new AbstractFunction(0, false) {
			public Expression evaluateBody(Environment env, Expression args) {
				env.outputln("");
				return VoidExpression.INSTANCE;
			}
		});

		// setPrecision[digits] sets the working precision of decimal arithmetic.
		registerFunction("setPrecision", new AbstractFunction(1, false) {
			public Expression evaluateBody(Environment env, Expression args)
				throws ExpressionException {
				try {
					// A digits value that is not a whole unit value raises NotAnIntegerException
					// in asInt, which is reported as an ArgumentException on the argument.
					NumericMath.initContexts(asInt(args.getArg(0)));
				} catch (NotAnIntegerException e) {
					throw new ArgumentException("setPrecision[digits]: digits must be an integer.", args.getArg(0));
				}
				return VoidExpression.INSTANCE;
			}
		});

		// transform[expr, ruleSetName] applies a set of transformation rules.
		registerFunction(TransformFunction.NAME, TransformFunction.INSTANCE);

		// units[dimension] lists the names of the known units with the given
		// dimensions.  The dimensions may be given by a dimension name, such as
		// units[energy], or by a unit, such as units[m].
		registerFunction("units", new AbstractFunction(1, false) {
			public Expression evaluateBody(Environment env, Expression args)
				throws ExpressionException {
				Expression arg = args.getArg(0);
				Exponents dims = null;

				// A unit value gives its own dimensions, and a symbol or a string is looked up as
				// a dimension name; any other kind of argument leaves dims null and is rejected
				// below.
				if (arg instanceof UnitValue)
					dims = ((UnitValue)arg).getUnit2().getUnit();
				else if (arg instanceof SymbolExpression)
					dims = env.getUnitRegistry().getUnit(((SymbolExpression)arg).getName());
				else if (arg instanceof StringExpression)
					dims = env.getUnitRegistry().getUnit(((StringExpression)arg).getValue());

				if (dims == null)
					throw new ArgumentException("units[x]: " + env.format(arg) +
												" is not a unit or the name of a dimension.", arg);

				ResolverTable table = env.getUnitManager();
				ArrayExpression result = new ArrayExpression(0);
				// Every unit name in the manager is scanned, and a name is kept when its
				// dimensions equal dims; names whose unit is null are skipped.
				Enumeration names = table.elements();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					Quantity2 u = table.getUnit(name);
					if (u != null && UnitMath.isEqual(u.getUnit(), dims))
						result.add(new StringExpression(name));
				}

				// The names are sorted, so the listing does not depend on the table's enumeration
				// order.
				QuickSort.sort(result, ValueComparator.INSTANCE, env);
				return result;
			}
		});
	}

	private static String outputText(Expression e, Environment env) {
		// Only strings bypass env.format and print as their bare text.
		if (e instanceof StringExpression)
			return ((StringExpression)e).getValue();
		return env.format(e);
	}

	//------------------------------------------------------------------------
	// Conversions of arguments.  Each accepts only dimensionless unit values.

	/** Returns the unit value of e; throws ArgumentException if e is not one. */
	public static Quantity2 asUnit(Expression e) throws ArgumentException {
		if (e instanceof UnitValue)
			return ((UnitValue)e).getUnit2();
		throw new ArgumentException("Expected a unit value.", e);
	}

	public static int asInt(Expression e) throws NotAnIntegerException {
		if (e instanceof UnitValue)
			return UnitMath2.toInt(((UnitValue)e).getUnit2());
		// The shared INSTANCE is thrown, so the exception carries no detail about e.
		throw NotAnIntegerException.INSTANCE;
	}

	public static NumericValue asIntegerNumber(Expression e) throws NotAnIntegerException {
		if (e instanceof UnitValue)
			return UnitMath2.toNumeric(((UnitValue)e).getUnit2());
		throw NotAnIntegerException.INSTANCE;
	}

	public static BigInteger asBigInteger(Expression e) throws NotAnIntegerException {
		if (e instanceof UnitValue)
			return UnitMath2.toBigInteger(((UnitValue)e).getUnit2());
		throw NotAnIntegerException.INSTANCE;
	}

	/** Returns the number of a dimensionless value, which may be complex or an interval. */
	public static RealValue asNumber(Expression e) throws NotRealException {
		if (e instanceof UnitValue)
			return UnitMath2.getNumber(((UnitValue)e).getUnit2());
		// The shared NOT_REAL instance is thrown here and by the two helpers below.
		throw NotRealException.NOT_REAL;
	}

	public static Numeric asRealNumber(Expression e) throws NotRealException {
		if (e instanceof UnitValue)
			return UnitMath2.toRealNumber(((UnitValue)e).getUnit2());
		throw NotRealException.NOT_REAL;
	}

	public static double asDouble(Expression e) throws NotRealException {
		if (e instanceof UnitValue)
			return UnitMath2.toDouble(((UnitValue)e).getUnit2());
		throw NotRealException.NOT_REAL;
	}

	/** Returns true if e is a unit value without dimensions. */
	public static boolean isDimensionless(Expression e) {
		// A value that is not a unit value is never dimensionless, so a string gives false.
		return (e instanceof UnitValue) &&
			UnitMath2.isDimensionless(((UnitValue)e).getUnit2());
	}

	/** Returns true if e is a unit value whose number is real. */
	public static boolean isReal(Expression e) {
		// Only the number is tested for being real; the dimensions are not checked.
		return (e instanceof UnitValue) &&
			((UnitValue)e).getUnit2().getNumber().isReal();
	}
}
