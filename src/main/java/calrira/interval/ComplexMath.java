/*
 * Implements complex arithmetic and elementary functions on RealValue operands, each treated as
 * either a ComplexNumber (isComplex) or a real Numeric (isReal). The four basic operations split
 * each complex operand into real and imaginary Numeric parts. They combine those parts through
 * RealMath with the caller's Context and rebuild the result with ComplexNumber.fromParts. Powers
 * dispatch to four helpers, which answer a few integer or half exponents directly and otherwise
 * compute exp(b·log(a)) in double precision. Trigonometric and inverse functions are built from
 * these operations and from NumericMath's context-aware wrappers, and operand pairings that fit no
 * branch raise BugReportException.
 */
package calrira.interval;

import calrira.errors.NotAnIntegerException;

/**
This implements various arithmetic operations for complex numbers.
*/
public class ComplexMath {

	/**
	Both arguments must be either complex or real.
	*/
	public static RealValue add(RealValue a, RealValue b, Context context) throws NumericException {

		// The code casts to ComplexNumber whenever isComplex() is true, so here that flag marks
		// the complex operand. Each branch below relies on it.
		boolean ac = a.isComplex();
		boolean bc = b.isComplex();
		ComplexNumber ca;
		ComplexNumber cb;
		Numeric na;
		Numeric nb;

		// When both operands are complex, the real and imaginary parts add independently, e.g.
		// (1+2i)+(3+4i) = 4+6i.
		if (ac && bc) {
			ca = (ComplexNumber) a;
			cb = (ComplexNumber) b;

			Numeric ra = ca.getReal();
			Numeric ia = ca.getImag();
			
			Numeric rb = cb.getReal();
			Numeric ib = cb.getImag();

			Numeric rr = RealMath.add2(ra, rb, context);
			Numeric ir = RealMath.add2(ia, ib, context);

			return ComplexNumber.fromParts(rr, ir);

		} else if (ac && b.isReal()) {
			// A real b only shifts the real part, and a's imaginary part passes through unchanged,
			// e.g. (1+2i)+5 = 6+2i.
			ca = (ComplexNumber) a;
			nb = (Numeric) b;

			Numeric ra = ca.getReal();
			Numeric ia = ca.getImag();

			Numeric rr = RealMath.add2(ra, nb, context);

			return ComplexNumber.fromParts(rr, ia);
			
		} else if (bc && a.isReal()) {
			// This mirrors the case above for a real a; since addition commutes, rb is added to na
			// in either order.
			cb = (ComplexNumber) b;
			na = (Numeric) a;

			Numeric rb = cb.getReal();
			Numeric ib = cb.getImag();

			Numeric rr = RealMath.add2(rb, na, context);

			return ComplexNumber.fromParts(rr, ib);
		} else {
			// Two real operands land here, because every branch above needs at least one complex
			// operand.
			throw new BugReportException("ComplexMath.add: No valid combination "
			 	+ "of arguments passed in: [" + a.toString() + ","
				+ b.toString() + "]", false);
		}
	}
	

	///////////////// Now subtract

	/**
	Both arguments must be either complex or real.
	*/
	public static RealValue subtract(RealValue a, RealValue b, Context context) throws NumericException {

		boolean ac = a.isComplex();
		boolean bc = b.isComplex();
		ComplexNumber ca;
		ComplexNumber cb;
		Numeric na;
		Numeric nb;

		// When both operands are complex, the parts subtract independently, e.g. (5+3i)−(1+2i) =
		// 4+i.
		if (ac && bc) {
			ca = (ComplexNumber) a;
			cb = (ComplexNumber) b;

			Numeric ra = ca.getReal();
			Numeric ia = ca.getImag();
			
			Numeric rb = cb.getReal();
			Numeric ib = cb.getImag();

			Numeric rr = RealMath.subtract3(ra, rb, context);
			Numeric ir = RealMath.subtract3(ia, ib, context);

			return ComplexNumber.fromParts(rr, ir);

		} else if (ac && b.isReal()) {
			// A complex minus a real keeps a's imaginary part unchanged, e.g. (5+3i)−2 = 3+3i.
			ca = (ComplexNumber) a;
			nb = (Numeric) b;

			Numeric ra = ca.getReal();
			Numeric ia = ca.getImag();

			Numeric rr = RealMath.subtract3(ra, nb, context);

			return ComplexNumber.fromParts(rr, ia);
		} else if (a.isReal() && bc) {
			// For a real minus a complex, the operand order of subtract3 matters. The imaginary
			// part becomes −ib because a contributes none, e.g. 5−(2+3i) = 3−3i.
			na = (Numeric) a;
			cb = (ComplexNumber) b;

			Numeric rb = cb.getReal();
			Numeric ib = cb.getImag();

			Numeric rr = RealMath.subtract3(na, rb, context);
			Numeric ir = ib.negate();

			return ComplexNumber.fromParts(rr, ir);
			
		} else {
			throw new BugReportException("ComplexMath.subtract: No appropriate "
			 	+ "combination of arguments passed in: [" + a.toString() + ","
				+ b.toString() + "]", false);
		}
	}

	///////////////// Now multiply

	/**
	Both arguments must be either complex or real.
	*/
	public static RealValue multiply(RealValue a, RealValue b,
	 Context context) throws NumericException {

		boolean ac = a.isComplex();
		boolean bc = b.isComplex();
		ComplexNumber ca;
		ComplexNumber cb;
		Numeric na;
		Numeric nb;

		// Uses (ra+ia·i)(rb+ib·i) = (ra·rb − ia·ib) + (ra·ib + ia·rb)i; for (1+2i)(3+4i) this
		// gives (3−8) + (4+6)i = −5+10i.
		if (ac && bc) {
			ca = (ComplexNumber) a;
			cb = (ComplexNumber) b;
			Numeric ra = ca.getReal();
			Numeric ia = ca.getImag();
			
			Numeric rb = cb.getReal();
			Numeric ib = cb.getImag();

			Numeric rr = RealMath.subtract3(
							 RealMath.multiply2(ra, rb, context),
							 RealMath.multiply2(ia, ib, context), context);
			Numeric ir = RealMath.add2(
							 RealMath.multiply2(ra, ib, context),
							 RealMath.multiply2(ia, rb, context), context);

			return ComplexNumber.fromParts(rr, ir);

		} else if (ac && b.isReal()) {
			// A real factor scales both parts, e.g. 2·(1+2i) = 2+4i.
			ca = (ComplexNumber) a;
			nb = (Numeric) b;

			return ComplexNumber.fromParts(
							RealMath.multiply2(nb, ca.getReal(), context),
							RealMath.multiply2(nb, ca.getImag(), context));
		} else if (a.isReal() && bc) {
			cb = (ComplexNumber) b;
			na = (Numeric) a;

			return ComplexNumber.fromParts(
							RealMath.multiply2(na, cb.getReal(), context),
							RealMath.multiply2(na, cb.getImag(), context));
		} else {
			throw new BugReportException("ComplexMath.multiply: No complex"
		     	+ " arguments passed in: [" + a.toString() + "," +
				b.toString() + "]", false);
		}
	}

	///////////////// Now divide

	/**
	Both arguments must be either complex or real.
	*/
	public static RealValue divide(RealValue a, RealValue b,
	 Context context) throws NumericException {

		boolean ac = a.isComplex();
		boolean bc = b.isComplex();
		ComplexNumber ca;
		ComplexNumber cb;
		Numeric na;
		Numeric nb;

		// Multiplies top and bottom by b's conjugate: (ra+ia·i)/(rb+ib·i) = ((ra·rb+ia·ib) +
		// (ia·rb−ra·ib)i)/(rb²+ib²). For (1+2i)/(3+4i): bConj = 25, rc = 3+8 = 11 and ic = 6−4 =
		// 2, giving 0.44+0.08i.
		if (ac && bc) {
			ca = (ComplexNumber) a;
			cb = (ComplexNumber) b;

			Numeric ra = ca.getReal();
			Numeric ia = ca.getImag();
			
			Numeric rb = cb.getReal();
			Numeric ib = cb.getImag();

			// bConj holds rb²+ib², the squared modulus of b, and is shared by both parts of the
			// quotient.
			Numeric bConj = RealMath.add2( 
								RealMath.multiply2(rb, rb, context),
							    RealMath.multiply2(ib, ib, context), context);

			Numeric rc = RealMath.add2(
					         RealMath.multiply2(ra, rb, context),
							 RealMath.multiply2(ia, ib, context), context);
			Numeric ic = RealMath.subtract3(
					         RealMath.multiply2(ia, rb, context),
							 RealMath.multiply2(ra, ib, context), context);

			return ComplexNumber.fromParts(
						RealMath.divide2(rc, bConj, context),
						RealMath.divide2(ic, bConj, context));
		} else if (ac && b.isReal()) {
			// Dividing by a real divides each part separately, e.g. (4+2i)/2 = 2+i.
			ca = (ComplexNumber) a;
			nb = (Numeric) b;

			return ComplexNumber.fromParts(
							RealMath.divide2(ca.getReal(), nb, context),
							RealMath.divide2(ca.getImag(), nb, context));
		} else if (bc && a.isReal()) {
			// This is the general formula with ia = 0, so rc = na·rb and ic = −na·ib; for example
			// 5/(3+4i) = (15−20i)/25 = 0.6−0.8i.
			cb = (ComplexNumber) b;
			na = (Numeric) a;

			Numeric rb = cb.getReal();
			Numeric ib = cb.getImag();

			Numeric bConj = RealMath.add2( 
								RealMath.multiply2(rb, rb, context),
							    RealMath.multiply2(ib, ib, context), context);
			Numeric rc = RealMath.multiply2(na, rb, context);
			Numeric ic = RealMath.multiply2(na, ib, context).negate();

			return ComplexNumber.fromParts(
						RealMath.divide2(rc, bConj, context),
						RealMath.divide2(ic, bConj, context));
		} else {
			throw new BugReportException("ComplexMath.divide: No appropriate"
		      + " arguments passed in: [" + a.toString() + "," +
			    b.toString() + "]", false);
		}
	}


	/**
	 Dispatches on whether each argument is complex or real.
	*/
	public static RealValue power(RealValue a, RealValue b, Context context)
	 throws NumericException {

		// With a complex base the exponent is checked next. If b is neither complex nor real,
		// control leaves this block and continues to the checks below.
		if (a.isComplex()) {
			if (b.isComplex()) {
				return powerComplexComplex((ComplexNumber) a,
				 (ComplexNumber) b, context);
			} else if (b.isReal()) {
				return powerComplexReal((ComplexNumber) a, (Numeric) b, context);
			}
		} 
		
		if (a.isReal()) {
			if (b.isReal()) {
				return powerRealReal((Numeric) a, (Numeric) b, context);
			} else if (b.isComplex()) {
				return powerRealComplex((Numeric) a, (ComplexNumber) b,
				 context);
			}
		}

		// Reached only when no pairing above matched.
		throw new BugReportException("ComplexMath.power not implemented for these"
		 	+ " args: " + a.toString() + "^" + b.toString(), false);
	}

	/**
	 * Raises a real number to a real power. A negative base with exponent exactly 1/2 and an
	 * exponent of −1 are handled directly. Every other case goes through log and exp in double
	 * precision, so a negative base yields a complex logarithm and hence a complex result.
	 */
	public static RealValue powerRealReal(Numeric a, Numeric b, Context context)
	 throws NumericException {
		// Check for mathematically tricky values
		
		if (b.isRational() && a.signum() < 0) {
			// A negative number to the power 1/2 gives a purely imaginary root.
			try {
				// Only a numerator of 1 over a denominator of 2 qualifies; for a = −9 this returns
				// 0+3i. If toInt cannot convert either part it throws NotAnIntegerException, which
				// is caught so that the general path runs.
				RationalNumber ra = (RationalNumber) b;
				if (NumericMath.toInt(ra.getNumerator())==1 && NumericMath.toInt(ra.getDenominator())==2)
					return ComplexNumber.fromParts(SmallInteger.ZERO,
					   new DecimalNumber(Math.sqrt(-a.toDouble())));
			} catch (NotAnIntegerException nai) {
				// Ignore.
			}
		}
		
		// An exponent of −1 becomes 1/a through RealMath.divide2 instead of a double. A
		// non-integer b makes toInt throw, which skips this step.
		try {
			int bInt = NumericMath.toInt(b);
			if (bInt == -1) {
				return RealMath.divide2(SmallInteger.ONE, a, context);
			}
		} catch (NotAnIntegerException nai) {
			// Ignore this.
		}

		// The general path is a^b = exp(b·ln a). For a = −8 and b = 1/3, logReal gives ln 8 + πi,
		// so the result is the principal cube root 1+1.732i rather than −2.
		RealValue c;
		c = logReal(a, context);
		
		c = NumericMath.multiplyWithContext(c, b, context);
		
		// A real product needs only Math.exp, while a complex one goes through exp(ComplexNumber).
		if (c.isReal()) {
			return new DecimalNumber(Math.exp(((Numeric)c).toDouble()));
		} else if (c.isComplex()) {
			return exp((ComplexNumber)c);
		} else {
			throw new BugReportException("ComplexMath.power(complex, real) got "
			 	+ "weird answer for [" + a.toString() + ", "
				+ b.toString() + "]", false);
		}
	}

	/**
	 * Raises a complex base to a real power. Integer exponents −1, 0, 1 and 2 are answered with
	 * divide, a constant, a itself or multiply, and exponent 0 returns ONE for any a.
	 */
	public static RealValue powerComplexReal(ComplexNumber a, Numeric b,
	 Context context) throws NumericException {

		try {
			int bInt = NumericMath.toInt(b);
			if (bInt == -1) {
				return divide(SmallInteger.ONE, a, context);
			} else if (bInt == 2) {
				return multiply(a, a, context);
			} else if (bInt == 1) {
				return a;
			} else if (bInt == 0) {
				return SmallInteger.ONE;
			} else if (NumericMath.toInt(a.getReal())==0) {
				Numeric y = (Numeric) RealMath.power(a.getImag(), b, context);
				
				// When this is purely imaginary and an integer power, special
				// things happen.  The result should be one of the following:
				// { y (purely real), -y (purely real), yi (purely imaginary),
				//  -yi (purely imaginary) } 
				
				int sel = bInt & 0x3;
				// bInt & 3 is n mod 4, also for negative n in two's complement, and remainders 0,
				// 1, 2 and 3 give iⁿ = 1, i, −1 and −i. Remainders 2 and 3 therefore flip the
				// sign. For (2i)³: y = 8 and sel = 3, so the result is −8i. For (2i)^−3: y = 1/8
				// and −3 & 3 = 1, giving +i/8.
				if (sel == 2 || sel == 3) {
					y = y.negate();
				}
				
				// Odd exponents leave a factor of ±i, so the result is rebuilt as purely
				// imaginary, while even ones return the real Numeric directly.
				if ((bInt&1) == 1) {
					// Purely imaginary
					return ComplexNumber.fromParts(SmallInteger.ZERO, y);
				}
				
				// Purely real
				return y;
			}
		} catch (NotAnIntegerException nai) {
			// Ignore this.
		}
		// Non-integer exponents, and integer ones not caught above with a nonzero real part, use
		// exp(b·log a) with the principal logarithm.
		RealValue c;

		// a^b = exp(b * log(a))
		c = log(a, context);

		c = multiply(c, b, context);
		
		if (c.isReal()) {
			return new DecimalNumber(Math.exp(((Numeric)c).toDouble()));
		} else if (c.isComplex()) {
			return exp((ComplexNumber)c);
		} else {
			throw new BugReportException("ComplexMath.power(complex, real) got "
			 	+ "weird answer for [" + a.toString() + ", "
		     	+ b.toString() + "]", false);
		}
	}

	/**
	 * A complex power of a complex base uses only the principal-value formula exp(b·log a), with
	 * no special cases, and its result has double precision.
	 */
	public static RealValue powerComplexComplex(ComplexNumber a, ComplexNumber b,
	 Context context) throws NumericException {

		RealValue c;

		// a^b = exp(b * log(a))
		c = log(a, context);

		c = multiply(c, b, context);

		if (c.isReal()) {
			return new DecimalNumber(Math.exp(((Numeric)c).toDouble()));
		} else if (c.isComplex()) {
			return exp((ComplexNumber)c);
		} else {
			throw new BugReportException("ComplexMath.power(complex, complex) got "
			 	+ "weird answer for [" + a.toString() + ", "
		     	+ b.toString() + "]", false);
		}
	}

	/**
	 * A real base with a complex exponent goes through logReal, so a negative base contributes an
	 * imaginary π before the multiply; for example (−1)^i = exp(i·πi) = exp(−π) ≈ 0.0432.
	 */
	public static RealValue powerRealComplex(Numeric a,
		                                    ComplexNumber b, Context context) throws NumericException {

		RealValue c;
		c = logReal(a, context);
		
		c = multiply(c, b, context);
		
		if (c.isReal()) {
			return new DecimalNumber(Math.exp(((Numeric) c).toDouble()));
		} else if (c.isComplex()) {
			return exp((ComplexNumber)c);
		} else {
			throw new BugReportException("ComplexMath.power(real, complex) got "
		 		+ "weird answer for [" + a.toString() + ", "
				+ b.toString() + "]", false);
		}
	}



	/**
	Returns the exponential function of z, e^z.
	*/
	public static RealValue exp(ComplexNumber z) {
		// Uses e^(x+yi) = eˣ(cos y + i·sin y); for z = πi this yields about −1, with a tiny
		// imaginary part left by double rounding.
		double re=z.getReal().toDouble();
		double im=z.getImag().toDouble();

        double expRe=Math.exp(re);
        re=expRe*Math.cos(im);
        im=expRe*Math.sin(im);
		return ComplexNumber.fromDoubles(re, im);
    }


	/**
	This returns the complex natural log of z.
	*/
	public static RealValue log(ComplexNumber z, Context context) throws NumericException {
		// Computes the principal log ln|z| + i·arg(z); for z = −1 the modulus is 1 and the phase
		// π, giving 0+πi. The work is done in doubles, and the context affects only the
		// squared-parts sum inside modulus.
		double mod;
		double phase;

		mod = modulus(z, context);
		phase = arg(z);
		if (phase > Math.PI) {
			phase -= 2 * Math.PI;
		}

		return ComplexNumber.fromDoubles(Math.log(mod), phase);
	}

	/**
	Returns the natural log of a real number, which is complex for
	non-positive values.
	*/
	public static RealValue logReal(Numeric z, Context context) {
		// Positive values give a real DecimalNumber. Zero and negatives take the else branch,
		// ln|z| + πi: for example −e gives 1+πi, and zero gives a real part of negative infinity
		// from Math.log(0).
		if (z.signum() > 0) {
			return new DecimalNumber(Math.log(z.toDouble()));
		} else {
			return ComplexNumber.fromDoubles(Math.log(Math.abs(z.toDouble())),
			                             Math.PI);
		}

	}

	/**
	 * Uses sin(x+yi) = sin x·cosh y + i·cos x·sinh y, computed with RealMath so the parts keep the
	 * context's precision. For z = yi this reduces to i·sinh y.
	 */
	public static RealValue sin(ComplexNumber z, Context context) throws NumericException {
		Numeric re=z.getReal();
		Numeric im=z.getImag();

        Numeric r= RealMath.multiply2(RealMath.sin(re, context),
									  RealMath.cosh(im, context), context);
		Numeric i=RealMath.multiply2(RealMath.cos(re, context),
									  RealMath.sinh(im, context), context);
		
		return ComplexNumber.fromParts(r, i);
    }

	/**
	 * Uses cos(x+yi) = cos x·cosh y − i·sin x·sinh y, and the minus sign comes from negating the
	 * imaginary product.
	 */
	public static RealValue cos(ComplexNumber z, Context context) throws NumericException {
		Numeric re=z.getReal();
		Numeric im=z.getImag();

        Numeric r= RealMath.multiply2(RealMath.cos(re, context),
									  RealMath.cosh(im, context), context);
		Numeric i=RealMath.multiply2(RealMath.sin(re, context),
									  RealMath.sinh(im, context), context).negate();
		
		return ComplexNumber.fromParts(r, i);
    }

	public static RealValue tan(ComplexNumber z, Context context) throws NumericException {
		// Evaluates sin and cos once each and divides them with the complex divide above.
		return divide(sin(z, context), cos(z, context), context);
	}
	
	/**
	Returns (i/2) * (ln(1 - iz) - ln(iz + 1)).
	*/
	public static RealValue atan(ComplexNumber z, Context context) throws NumericException {
		// iz is formed with this class's multiply, and the remaining steps use NumericMath's
		// context-aware wrappers on the RealValue intermediates.
		RealValue iz = multiply(ComplexNumber.IMAGINARY_UNIT, z, context);
		
		RealValue lnMinus = NumericMath.lnWithContext(
		                          NumericMath.subtractWithContext(SmallInteger.ONE, iz, context),
								  context);
		RealValue lnPlus = NumericMath.lnWithContext(
		                          NumericMath.addWithContext(iz, SmallInteger.ONE, context),
								  context);

		// HALF_IMAGINARY_UNIT supplies the i/2 factor of the formula above.
		return NumericMath.multiplyWithContext(ComplexNumber.HALF_IMAGINARY_UNIT,
		                          NumericMath.subtractWithContext(lnMinus, lnPlus, context),
								  context);
	}

	/**
	Return a complex number which is the arccos of this number.
	*/
	public static RealValue acos(RealValue z, Context context) throws NumericException {
        // Returns π/2 minus asin(z).
        return NumericMath.subtractWithContext(NumericMath.HALF_PI_VALUE,
		                          asin(z, context), context);
	}

	/**
	Returns -i * ln(iz + (1 - z^2)^(1/2)).
	*/
	public static RealValue asin(RealValue z, Context context)
	 throws NumericException {
		RealValue theRoot;

		// Builds iz + (1 − z²)^(1/2) step by step: z², then 1 − z², then that raised to
		// RationalNumber.UNIT_FRACTION, then the sum with iz. For z = 0 the sum is 1, ln 1 = 0,
		// and the angle is 0.
		RealValue iz = NumericMath.multiplyWithContext(ComplexNumber.IMAGINARY_UNIT, z, context);
		theRoot = NumericMath.multiplyWithContext(z, z, context);
		theRoot = NumericMath.subtractWithContext(SmallInteger.ONE, theRoot, context);
		theRoot = NumericMath.powerWithContext(theRoot, RationalNumber.UNIT_FRACTION, context);
		theRoot = NumericMath.addWithContext(iz, theRoot, context);
		
		// Multiplying ln w = u + vi by −i gives v − ui, so the angle's real part is the phase of
		// the sum.
		RealValue angle = NumericMath.multiplyWithContext(
		                        ComplexNumber.NEGATIVE_IMAGINARY_UNIT,
								NumericMath.lnWithContext(theRoot, context), context);
		
		return angle;
	}

	/**
	Applies NumericMath.arctanWithContext to 1/z.
	*/
	public static RealValue acot(RealValue z, Context context)
	 throws NumericException {
		// Relies on acot(z) = atan(1/z); for z = 2 this is atan(0.5) ≈ 0.4636.
		return NumericMath.arctanWithContext(
		           NumericMath.divideWithContext(SmallInteger.ONE, z, context), context);
	}

	/**
	Applies NumericMath.arcsinWithContext to 1/z.
	*/
	public static RealValue acsc(RealValue value, Context context) throws NumericException {
		// Relies on acsc(z) = asin(1/z); for 2 this is asin(0.5) ≈ 0.5236, i.e. π/6.
		return NumericMath.arcsinWithContext(
		           NumericMath.divideWithContext(SmallInteger.ONE, value, context), context);
	}
	
	/**
	Applies NumericMath.arccosWithContext to 1/z.
	*/
	public static RealValue asec(RealValue value, Context context) throws NumericException {
		// Relies on asec(z) = acos(1/z); for 2 this is acos(0.5) ≈ 1.0472, i.e. π/3.
		return NumericMath.arccosWithContext(
		           NumericMath.divideWithContext(SmallInteger.ONE, value, context), context);
	}
	
	/**
	Return the phase angle of the given number.
	*/
	private static double arg(ComplexNumber z) {
		// atan2(y, x) computes atan(y / x).
		return Math.atan2(z.getImag().toDouble(), z.getReal().toDouble());
	}

	/**
	Return the modulus (absolute value) of this ComplexNumber
	*/
	public static double modulus(ComplexNumber z, Context context) throws NumericException {
        // Squares and sums the parts with RealMath, then takes the square root in double
        // precision; for 3+4i the sum is 25 and the modulus 5.0.
        Numeric re=z.getReal();
		Numeric im=z.getImag();
		
		return Math.sqrt(RealMath.add2(RealMath.multiply2(re,re, context),
									         RealMath.multiply2(im,im, context),
             						         context).toDouble());
    }


	/**
	Return the absolute value of this number
	*/
	public static RealValue abs(ComplexNumber z, Context context) throws NumericException {
		// Wraps the double modulus so callers get a RealValue, whose precision is that of a
		// double.
		return new DecimalNumber(modulus(z, context));
	}


	/**
	Returns z divided by its absolute value.
	*/
	public static RealValue signum(ComplexNumber z)
	 throws NumericException {
		// No context is passed in, so the modulus is computed with NumericMath.defaultContext
		// before dividing; for 3+4i this gives (3+4i)/5 = 0.6+0.8i.
		return NumericMath.divide3(z, abs(z, NumericMath.defaultContext));
	}
}
