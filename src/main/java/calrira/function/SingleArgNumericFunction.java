package calrira.function;

import calrira.expr.Environment;
import calrira.expr.UnitsMismatchException;
import calrira.expr.EnumerableExpression;
import calrira.expr.Expression;
import calrira.expr.Enumerator;
import calrira.expr.NonTerminalExpression;
import calrira.expr.NumericExpression;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.ExpressionException;
import calrira.expr.UnitExpression;
import calrira.expr.UnitValue;
import calrira.interval.NumericException;
import calrira.interval.RealValue;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

public abstract class SingleArgNumericFunction extends AbstractFunction {
	private String argTypeName;
	private String resultTypeName;

	private Quantity2 argType;
	private Quantity2 resultType; 

	private boolean typesResolved;

	protected abstract RealValue compute(Environment env, RealValue value)
			throws ExpressionException, NumericException;

	public SingleArgNumericFunction(String argTypeName, String resultTypeName, 
									boolean isPure) {
		super(1, isPure);

		this.argTypeName     = argTypeName;
		this.resultTypeName  = resultTypeName;
		this.argType         = null;
		this.resultType      = null;
		this.typesResolved   = false;
	}


	// Just do the housekeeping part of getting the arguments, doing 
	// typechecking, finding types, and then pass the actual work on to compute.
	// This method serves only to separate the housekeeping business with the
	// actual computation.
	public Expression evaluateBody(Environment env, Expression args)
			throws ExpressionException, NumericException {

		if (!typesResolved)
			resolveTypes(env);

		Expression me = args.getArg(0);

		if (acceptsLists()) {
			if (me instanceof ArrayExpression2) {
				ArrayExpression2 lit = (ArrayExpression2)me;
				int num = lit.getArgCount();

				NonTerminalExpression result = new ArrayExpression(num);
				for (int i = 0; i < num; i++)
					result.addChild(evaluateOne(env, lit.getArg(i)));
	
				return result;
			} else if (me instanceof EnumerableExpression) {
				EnumerableExpression enumer = (EnumerableExpression)me;

				Enumerator enumerator = null;
				NonTerminalExpression result = new ArrayExpression(0);

				try {
					enumerator = enumer.enumerate(env);

					// Just dump all the elements in...don't check for number
					// It is getting checked in evaluateOne anyway.
		            Expression child;
					while ((child = enumerator.nextMatch(env)) != null)
						result.addChild(evaluateOne(env, child));

					return result;

				} finally {
					if (enumerator != null)
						enumerator.release();
				}
			}
		}

		return evaluateOne(env, me);
	}

	private Expression evaluateOne(Environment env, Expression me)
			throws ExpressionException, NumericException {

		if (!(me instanceof UnitValue))
			throw new ArgumentException("SingleArgNumericFunction: "
				+ "Bad argument: " + env.describe(me), me);

		Quantity2 meunit = ((UnitValue)me).getUnit2();

		if (argType != null)
			meunit = UnitMath2.divide(meunit, argType);

		if (!UnitMath2.isDimensionless(meunit)) 
			throw new UnitsMismatchException("Not of type " + argTypeName, me);

		RealValue num = compute(env, meunit.getNumber());

		// Put the return value back into a UnitValue, using the specified units
		// if any.

		if (resultType != null)
			return UnitExpression.of(UnitMath2.multiply(
									NumericExpression.fromValue(num), resultType));
		else
			return NumericExpression.fromValue(num);
	}


	private void resolveTypes(Environment env) throws ExpressionException {
		// Resolve units types:

		// Get the type for arguments if possible.
		if (argTypeName != null && argType == null) {
			argType = env.getUnits().getUnit(argTypeName);

			if (argType == null) {
				throw new ArgumentException(
						"Can't find " + argTypeName, null);
			}
		}

		// Get the type for result if possible.
		if (resultTypeName != null && resultType == null) {
			resultType = env.getUnits().getUnit(resultTypeName);

			if (resultType == null) {
				throw new ArgumentException(
					"Can't find " + resultTypeName, null);
			}
		}

		typesResolved = true;
	}

	public boolean acceptsLists() {
		return false;
	}
}
