package calrira.function;

import calrira.expr.ExpressionFailure;
import calrira.expr.NumericExpression;
import calrira.expr.AssignmentException;
import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.UnitExpression;
import calrira.interval.NumericException;
import calrira.units.Exponents;
import calrira.units.Quantity2;

public class Fourier {

	/** Utility to perform a Fourier transform on the array of Expressions. */
	public static calrira.expr.ArrayExpression2 transformExpressions(
			calrira.expr.ArrayExpression2 argArray, int sign, int dir) 
			throws calrira.expr.ExpressionFailure, calrira.expr.ArgumentException,
                   calrira.interval.NumericException {
		Fourier.ComplexArray arg = new Fourier.ComplexArray(argArray);
		ComplexArray result = transform(arg, sign, dir);
		Quantity2 units = BuiltinFunctions.asUnit(argArray.getArg(0));
		return result.toListExpression(units.getUnit());
	}

	/** Utility to perform an inverse Fourier transform on the array of Expressions. */
	public static ArrayExpression2 inverseTransformExpressions(
			ArrayExpression2 argArray, int sign, int dir) 
			throws ExpressionFailure, ArgumentException, NumericException {
		return transformExpressions(argArray, -sign, -dir);
	}

	/**
	 * Performs a Fourier transform on the given arrays with the given
	 * scaling and direction.  scaling should be 1, 0, or -1, and dir should be
	 * 1 or -1.
	 */
	public static ComplexArray transform(ComplexArray values, int scaling, 
										 int dir) {
		int numValues = values.size();

		ComplexArray retval = new ComplexArray(numValues);

		// Angle step: 2 * pi * dir / N
		double arg = 2.0 * Math.PI * dir / (double)numValues;

		double scale = 1.0;

		if (scaling == -1)
			scale = 1.0/(double)numValues;

		if (scaling == 0)
			scale = 1/Math.sqrt((double)numValues);

		for (int i = 0; i < numValues; i++) {

			double iarg = arg * i;
			double realpart = 0;
			double imagpart = 0;

			for (int j = 0; j < numValues; j++) {

				double rj = Math.cos(iarg * j);
				double ij = Math.sin(iarg * j);

				realpart += (values.real[j] * rj - values.imag[j] * ij);
				imagpart += (values.imag[j] * rj + values.real[j] * ij);
			}

			retval.set(i, realpart * scale, imagpart * scale);
		}

		return retval;
	}

	/** Inverse transform */
	public static ComplexArray inverseTransform(ComplexArray values, int scaling, int dir) {
		return transform(values, -scaling, -dir);
	}

	/**
	 * Holds a list of complex numbers as two parallel arrays of doubles,
	 * one for the real parts and one for the imaginary parts.
	 */
	public static final class ComplexArray {
		public double[] real;
		public double[] imag;

		public ComplexArray(int num) {
			real = new double[num];
			imag = new double[num];
		}

		/** 
		 * Fill the arrays with the real and imaginary parts of each element
		 * of the given array expression.
		 */
		public ComplexArray(calrira.expr.ArrayExpression2 arr) throws calrira.expr.ExpressionFailure, 
				calrira.expr.ArgumentException, calrira.interval.NumericException {
			int num = arr.getArgCount();

			real = new double[num];
			imag = new double[num];

			for (int i = 0; i < num; i++) {
				Quantity2 q = BuiltinFunctions.asUnit(arr.getArg(i));
				setFromQuantity(i, q);
			}
		}


		/** Get the size of the arrays */
		public int size() {
			return real.length;
		}

		/** Set a double to a complex number. */
		public void set(int index, double r, double i) {
			real[index] = r;
			imag[index] = i;
		}

		/** Set a number. */
		public void setFromNumber(int index, calrira.interval.RealValue num) 
				throws NumericException {
			real[index] = calrira.interval.NumericMath.realPart(num).toDouble();
			imag[index] = calrira.interval.NumericMath.imaginaryPart(num).toDouble();
		}

		/** Set a Quantity2. */
		public void setFromQuantity(int index, Quantity2 q) 
				throws calrira.interval.NumericException {
			calrira.interval.RealValue num = q.getNumber();
			real[index] = calrira.interval.NumericMath.realPart(num).toDouble();
			imag[index] = calrira.interval.NumericMath.imaginaryPart(num).toDouble();
		}

		/** Return an array of complex number values as an ArrayExpression,
		 *  with units in the given Exponents object. */
		public ArrayExpression2 toListExpression(Exponents units)
				throws NumericException {
			int size = size();
			ArrayExpression result = new ArrayExpression(size);

			boolean hasRealUnits = units != null && units.highestIndex() != -1;

            try {
                for (int i = 0; i < size; i++) {
                    calrira.interval.Numeric re = new calrira.interval.DecimalNumber(real[i]);
                    calrira.interval.Numeric im = new calrira.interval.DecimalNumber(imag[i]);
                    calrira.interval.RealValue cp = calrira.interval.ComplexNumber.fromParts(re, im);

                    if (hasRealUnits)
                        result.setElement(i, UnitExpression.of(calrira.units.Quantity.of(cp, units)));
                    else
                        result.setElement(i, NumericExpression.fromValue(cp));
                }
            } catch (AssignmentException assignFailure) {
                System.err.println("Fourier.ComplexArray.toListExpression:  Unexpected CannotAssignException:\n  " + assignFailure);
                return null;  // we should never get here.
            }

			return result;
		}
	}
}
