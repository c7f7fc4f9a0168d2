/*
 * Performs interval arithmetic on real values. Each public operation checks whether its arguments
 * are RealInterval or plain Numeric reals, builds new lower and upper bounds from the endpoints,
 * and also computes a main value with the caller's context when every input has one. Most bound
 * calculations pair a lower-bound context (roundingContext or smallerContext) with an upper-bound
 * context (compactContext or smallContext), and the result is built through one of the
 * RealInterval factory methods. Functions that are not monotonic choose which endpoints to combine
 * from signClass, signClassByCompare or quadrantOf, which place an interval relative to zero, one
 * or a period. Argument combinations with no branch end in a BugReportException, and no state is
 * held beyond the constant fields.
 */
package calrira.interval;

import calrira.errors.NotAnIntegerException;
import calrira.errors.NotRealException;

/**
 * An implementation of routines for real interval arithmetic.
 * This is static, since no state is required.
 */
public class RealIntervalMath {
    //===================================================================================
    //=====  CONSTANTS
    //===================================================================================

    private static final int INT_ZERO = 0;
    private static final int INT_ONE = 1;
    private static final int INT_MINUS_ONE = -1;
    private static final int INT_MINUS_TWO = -2;
    /**
     * The angle constants are built from the double Math.PI, so they carry double precision only;
     * PI is returned as-is by arctanRealByInterval when x is zero and y is negative.
     */
    private static final DecimalNumber PI = new DecimalNumber(Math.PI);
    private static final DecimalNumber NEG_PI = new DecimalNumber(-Math.PI);
    /**
     * HALF_PI is the quarter-period width that sin and cos pass to quadrantOf, and
     * arctanIntervalByReal also returns it directly when y is zero and x is positive.
     */
    private static final DecimalNumber HALF_PI = new DecimalNumber(Math.PI / 2);
    private static final DecimalNumber NEG_HALF_PI = new DecimalNumber(-Math.PI / 2);
    /**
     * TWO_PI is the full period: sin and cos compare the interval width against it, and the atan2
     * routines add or subtract it to carry angles across the jump between PI and -PI.
     */
    private static final DecimalNumber TWO_PI = new DecimalNumber(2 * Math.PI);

    //===================================================================================
    //=====  ARITHMETIC FUNCTIONS
    //===================================================================================

    public static RealValue add(RealValue n1, RealValue n2,
                                Context context) throws NumericException {
        // Only interval+interval and interval+real pairs are handled, and a real on either side is
        // passed second because addition commutes; two plain reals fall through to the
        // BugReportException.
        if (n1.isInterval()) {
            RealInterval ri1 = (RealInterval) n1;
            if (n2.isInterval()) {
                RealInterval ri2 = (RealInterval) n2;
                // The interval+interval case goes to multiplyIntervals, whose body sums the
                // matching endpoints rather than multiplying them.
                return multiplyIntervals(ri1, ri2, context);
            } else if (n2.isReal()) {
                return addRealToInterval(ri1, (Numeric) n2, context);
            }
        } else if (n2.isInterval()) {
            RealInterval ri2 = (RealInterval) n2;
            if (n1.isReal()) {
                return addRealToInterval(ri2, (Numeric) n1, context);
            }
        }
        throw new BugReportException("Unexpected types in RealIntervalMath.add", true);
    }

    /**
     * An interval times an interval goes to multiplyBySignCases; a real on either side goes to
     * multiplyIntervalByReal with the interval first, which is valid since multiplication
     * commutes.
     */
    public static RealValue multiply(RealValue n1, RealValue n2, Context context) throws NumericException {
        if (n1.isInterval()) {
            RealInterval ri1 = (RealInterval) n1;
            if (n2.isInterval()) {
                RealInterval ri2 = (RealInterval) n2;
                return multiplyBySignCases(ri1, ri2, context);
            } else if (n2.isReal()) {
                Numeric n = (Numeric) n2;
                return multiplyIntervalByReal(ri1, n, context);
            }
        } else if (n2.isInterval()) {
            RealInterval ri2 = (RealInterval) n2;
            if (n1.isReal()) {
                Numeric n = (Numeric) n1;
                return multiplyIntervalByReal(ri2, n, context);
            }
        }
        throw new BugReportException("Unexpected types in RealIntervalMath.multiply", true);
    }

    /**
     * x is the base and y the exponent, and unlike add and multiply the operands cannot be
     * swapped, so a real base with an interval exponent has its own routine, powerRealByInterval.
     */
    public static RealValue power(RealValue x, RealValue y, Context context) throws NumericException {
        if (x.isInterval()) {
            RealInterval ri1 = (RealInterval) x;
            if (y.isInterval()) {
                RealInterval ri2 = (RealInterval) y;
                return powerIntervals(ri1, ri2, context);
            } else if (y.isReal()) {
                Numeric n = (Numeric) y;
                return powerIntervalByReal(ri1, n, context);
            }
        } else if (y.isInterval()) {
            RealInterval ri2 = (RealInterval) y;
            if (x.isReal()) {
                Numeric n = (Numeric) x;
                return powerRealByInterval(n, ri2, context);
            }
        }
        throw new BugReportException("Unexpected types in RealIntervalMath.power", true);
    }

    /**
     * Adds two real intervals.
     */
    public static RealValue multiplyIntervals(RealInterval n1, RealInterval n2, Context context) throws NumericException {
        // Addition is increasing in both arguments, so the lower bound is the sum of the lower
        // bounds and the upper bound is the sum of the upper bounds: [1, 2] + [3, 5] gives [4, 7].
        // The lower sum uses roundingContext and the upper sum uses compactContext.
        Numeric newLB = RealMath.add2(n1.getLowerBound(), n2.getLowerBound(), NumericMath.roundingContext);
        Numeric newUB = RealMath.add2(n1.getUpperBound(), n2.getUpperBound(), NumericMath.compactContext);

        Numeric n1main = n1.getMainValue();
        Numeric n2main = n2.getMainValue();
        // A main value is produced only when both operands carry one; if either lacks it, the
        // result is just the ordered pair of bounds.
        if (n1main != null && n2main != null) {
            Numeric newMain = RealMath.add2(n1main, n2main, context);
            return RealInterval.createTernary(newLB, newMain, newUB, context);
        } else {
            return RealInterval.createOrderedPair(newLB, newUB, context);
        }
    }

    /**
     * Subtracts two values.  Just negates the second and uses addition.
     */
    public static RealValue subtract(RealValue n1, RealValue n2, Context context) throws NumericException {
        // n1 - n2 is rewritten as n1 + (-n2). The negation runs first, with the context, so add
        // receives the negated value and dispatches on its type as usual.
        RealValue n2n = NumericMath.negateWithContext(n2, context);
        return add(n1, n2n, context);
    }

    /**
     * Divides two values.  Takes the reciprocal of the second and uses multiplication.
     */
    public static RealValue divide(RealValue n1, RealValue n2, Context context) throws NumericException {
        // n1 / n2 is rewritten as n1 * (1 / n2); whatever reciprocalWithContext returns for n2
        // then goes through multiply's type dispatch.
        RealValue n2r = NumericMath.reciprocalWithContext(n2, context);
        return multiply(n1, n2r, context);
    }

    /**
     * Takes the reciprocal of an interval.
     */
    public static RealValue reciprocal(RealInterval n1, Context context) throws NumericException {
        // signClass 0 means lower < 0 < upper, a range on which 1/x is unbounded, so such an
        // interval is rejected before any bound is computed.
        if (signClass(n1) == 0)
            throw new BugReportException("Dividing by interval " + n1.toString() + " containing zero.", false);

        Numeric main1 = n1.getMainValue();
        // 1/x is decreasing on each side of zero, so the endpoints swap roles: the new lower bound
        // is 1/upper and the new upper bound is 1/lower. [2, 4] gives [0.25, 0.5] and [-4, -2]
        // gives [-0.5, -0.25].
        Numeric newLB = RealMath.reciprocal(n1.getUpperBound(), NumericMath.roundingContext);
        Numeric newUB = RealMath.reciprocal(n1.getLowerBound(), NumericMath.compactContext);
        if (main1 == null)
            return RealInterval.createOrderedPair(newLB, newUB, context);
        else
            return RealInterval.createTernary(newLB, RealMath.reciprocal(main1, context), newUB, context);
    }

    /**
     * Raises a real interval to a real power.
     * @throws NumericException
     */
    public static RealValue powerIntervalByReal(RealInterval n1, Numeric r, Context c) throws NumericException {
        // The outer try turns a NotRealException raised anywhere inside it, including in the
        // recursive power call, into a BugReportException. The inner try lets a
        // NotAnIntegerException from the integer path drop through to the general
        // non-negative-base code.
        try {
            try {
                // Integer exponents are easy and some of them (especially even exponents)
                // can be handled accurately.
                if (r.isInteger()) {
                    RealValue newLB = null;
                    RealValue newUB = null;
                    // If toInt throws NotAnIntegerException, the inner catch sends control to the
                    // general case below, so an exponent that isInteger accepts can still end up
                    // there.
                    int rInt = ((NumericValue) r).toInt();

                    // A negative integer exponent is computed as the reciprocal of the positive
                    // power, both steps going back through power and reciprocalWithContext: [2,
                    // 4]^-2 becomes 1 / [4, 16].
                    if (rInt < 0) {
                        // Take the reciprocal of the operation for the positive exponent

                        RealValue inv = power(n1, NumericValue.fromInt(-rInt), c);
                        return NumericMath.reciprocalWithContext(inv, c);

                    } else if (rInt >= 0) {
                        // NON-NEGATIVE EXPONENT CASES

                        boolean intExponentEven = (rInt & 1) == 0;
                        // Odd powers are increasing everywhere, and even powers are increasing for
                        // non-negative bases, so the endpoints map straight across: [-2, 3]^3
                        // gives [-8, 27] and [1, 2]^2 gives [1, 4].
                        if (!intExponentEven || n1.getLowerBound().signum() >= 0) {
                            // ODD EXPONENTS OR NON-NEGATIVE BASES
                            newLB = RealMath.power(n1.getLowerBound(), r, NumericMath.smallerContext);
                            newUB = RealMath.power(n1.getUpperBound(), r, NumericMath.smallContext);
                        } else { // Even exponent with negative base
                            // Here the exponent is even and the lower bound is negative. If the
                            // upper bound is also at most zero, the power is decreasing over the
                            // whole interval and the endpoints swap: [-3, -2]^2 gives [4, 9].
                            if (intExponentEven && n1.getUpperBound().signum() <= 0) {
                                // BOTH INTERVAL ENDS NEGATIVE
                                newLB = RealMath.power(n1.getUpperBound(), r, NumericMath.smallerContext);
                                newUB = RealMath.power(n1.getLowerBound(), r, NumericMath.smallContext);
                            } else {
                                // INTERVAL STRADDLES ZERO (BASE GOES FROM NEGATIVE TO POSITIVE)
                                int signClass = signClass(n1);
                                if (intExponentEven) {
                                    if (signClass == 0) {
                                        // The base straddles zero and the exponent is even.
                                        // The lowest it can get is zero and it peaks at whichever
                                        // end is farther from zero.
                                        newLB = SmallInteger.ZERO;
                                        // intervalSquare returns the larger endpoint magnitude,
                                        // which is then raised to r. For [-3, 2]^2 the bounds
                                        // become 0 and 3^2 = 9.
                                        Numeric n1sq = intervalSquare(n1, NumericMath.smallContext);
                                        newUB = RealMath.power(n1sq, r, NumericMath.smallContext);
                                    }
                                }
                            }
                        }
                        // The result is built here only when the integer path produced bounds;
                        // otherwise control continues to the general case below.
                        if (newLB != null) {
                            // We've already calculated these bounds
                            Numeric main1 = n1.getMainValue();
                            if (main1 != null) {
                                RealValue newMain = RealMath.power(main1, r, c);
                                // The main value is raised with the caller's context c, while the
                                // bounds keep the contexts they were computed with.
                                return RealInterval.createMachine(newLB, newMain, newUB, c);
                            } else {
                                return RealInterval.createBoundedWith(newLB, newUB, c);
                            }
                        }
                    }
                }
            } catch (NotAnIntegerException e) {
                // Fall through to the general case.
            }

            // FALL-THROUGH CASE:  NON-NEGATIVE BASE.
            // With a non-negative base the output is guaranteed real, and it's easy to
            // compute the bounds.

            Numeric main1 = n1.getMainValue();
            // Exponents that reach this point (non-integers, or integers whose toInt threw) need a
            // non-negative lower bound, because a negative base raised to such a power would not
            // be real.
            if (RealMath.compare(n1.getLowerBound(), SmallInteger.ZERO, c) < 0) {
                if (r.isInteger()) {
                }
                throw new BugReportException("RealIntervalMath.powerIntervalByReal would return complex number for this range: " + n1.toString() + "^" + r.toString(), false);
            }

            // A negative exponent reverses the order of the bounds.
            RealValue newLB1;
            RealValue newUB1;
            // On non-negative bases x^r increases with x for r >= 0 and decreases for r < 0, so
            // the second branch swaps the endpoints: [4, 9]^0.5 gives [2, 3] and [4, 9]^-0.5 gives
            // [1/3, 1/2].
            if (r.signum() >= 0) {
                newLB1 = RealMath.power(n1.getLowerBound(), r, NumericMath.smallerContext);
                newUB1 = RealMath.power(n1.getUpperBound(), r, NumericMath.smallContext);
            } else {
                newLB1 = RealMath.power(n1.getUpperBound(), r, NumericMath.smallerContext);
                newUB1 = RealMath.power(n1.getLowerBound(), r, NumericMath.smallContext);
            }
            if (main1 == null)
                return RealInterval.createBoundedWith(newLB1, newUB1, c);
            else
                return RealInterval.createMachine(newLB1, RealMath.power(main1, r, c), newUB1, c);
        } catch (NotRealException e) {
            // The message names both the base interval and the exponent, so the failing
            // combination shows up in the report.
            throw new BugReportException("RealIntervalMath.power not implemented for this range:" + n1.toString() + "^" + r.toString(), false);
        }
    }

    /**
     * Raises a real to an interval power.
     */
    public static RealValue powerRealByInterval(Numeric r, RealInterval n1, Context c) throws NumericException {
        try {
            Numeric main1 = n1.getMainValue();
            RealValue newLB1, newUB1;
            // With a base r >= 1, r^y increases with y, so the bounds map straight across: 2^[1,
            // 3] gives [2, 8].
            if (RealMath.compare(r, SmallInteger.ONE, c) >= 0) {
                newLB1 = RealMath.power(r, n1.getLowerBound(), NumericMath.smallerContext);
                newUB1 = RealMath.power(r, n1.getUpperBound(), NumericMath.smallContext);
            } else {
                // For 0 < r < 1, r^y decreases as y grows and the bounds swap, so 0.5^[1, 3] gives
                // [0.125, 0.5]; a base r <= 0 is rejected because its powers over a range of
                // exponents would leave the reals.
                if (RealMath.compare(r, SmallInteger.ZERO, c) <= 0)
                    throw new BugReportException("RealIntervalMath.powerRealByInterval would return complex number for this range: " + r.toString() + "^" + n1.toString(), false);

                newLB1 = RealMath.power(r, n1.getUpperBound(), NumericMath.smallerContext);
                newUB1 = RealMath.power(r, n1.getLowerBound(), NumericMath.smallContext);
            }
            if (main1 != null)
                return RealInterval.createTernaryChecked(newLB1, RealMath.power(r, main1, c), newUB1, c);
            else
                return RealInterval.createChecked(newLB1, newUB1, c);
        } catch (NotRealException e) {
            throw new BugReportException("RealIntervalMath.power not implemented for this range: " + r.toString() + "^" + n1.toString(), false);
        }
    }

    /**
     * Multiplies two intervals, picking the endpoints to multiply
     * according to the sign cases of both arguments.
     */
    public static RealValue multiplyBySignCases(RealInterval n1, RealInterval n2, Context context) throws NumericException {

        // The two sign classes choose which endpoint pairs give the extremes: n10*n11 becomes the
        // lower bound and n20*n21 the upper bound. Only when both intervals straddle zero can each
        // extreme come from either of two pairs, so that case computes all four products itself.
        int        sc1 = signClass(n1);
        int        sc2 = signClass(n2);
        Numeric    n10 = null;
        Numeric    n11 = null;
        Numeric    n20 = null;
        Numeric    n21 = null;
        Numeric    newLB           = null;
        Numeric    newUB           = null;

        switch(sc1) {
            case 1 :
                // N1 is positive
                switch(sc2){
                    case 1:
                        // [1, 2] * [3, 4] = [3, 8]
                        n10 = n1.getLowerBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getUpperBound();
                        break;
                    case -1:
                        // [1, 2] * [-3, -1] = [-6, -1]
                        n10 = n1.getUpperBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getUpperBound();
                        break;
                    // n1's upper bound has the larger magnitude and is positive, so it scales both
                    // ends of n2 without flipping them: 2*-1 = -2 low and 2*58 = 116 high.
                    case 0:
                        // [1, 2] * [-1, 58] = [-2, 116]
                        n10 = n1.getUpperBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getUpperBound();
                        break;
                }
                break;
            case -1 :
                switch(sc2) {
                    case 1:
                        // [-2, -1]*[3, 4] = [-8, -3]
                        n10 = n1.getLowerBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getLowerBound();
                        break;
                    case -1:
                        // [-2, -1]*[-4, -3] = [3, 8]

                        n10 = n1.getUpperBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getLowerBound();
                        break;
                    // n1's lower bound has the larger magnitude and is negative, so it flips n2's
                    // ends: -2*58 = -116 low and -2*-1 = 2 high.
                    case 0:
                        // [-2, -1]*[-1, 58] = [-116, 2]
                        n10 = n1.getLowerBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getLowerBound();
                        break;
                }
                break;
            case 0 :
                switch (sc2) {
                    case 1:
                        // [-1, 58]*[1, 2] = [-2, 116]
                        n10 = n1.getLowerBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getUpperBound();
                        break;
                    case -1:
                        // [-1, 58]*[-2, -1] = [-116, 2]
                        n10 = n1.getUpperBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getLowerBound();
                        break;
                    case 0:
                        // Both straddle zero, so find the lowest and highest of the cross products
                        // [-1, 1]*[-1, 1] = [-1, 1]; [-1, 58]*[-2, 3] = [-116, 174]
                        Numeric n1lb_n2lb = RealMath.multiply2(n1.getLowerBound(), n2.getLowerBound(), NumericMath.compactContext);
                        Numeric n1lb_n2ub = RealMath.multiply2(n1.getLowerBound(), n2.getUpperBound(), NumericMath.roundingContext);
                        Numeric n1ub_n2lb = RealMath.multiply2(n1.getUpperBound(), n2.getLowerBound(), NumericMath.roundingContext);
                        Numeric n1ub_n2ub = RealMath.multiply2(n1.getUpperBound(), n2.getUpperBound(), NumericMath.compactContext);

                        Numeric    a   = RealMath.min(n1lb_n2ub, n1ub_n2lb, context);
                        Numeric    b   = RealMath.max(n1lb_n2lb, n1ub_n2ub, context);
                        newLB = a;
                        newUB = b;
                }
                break;
        }
        // Only the straddle-straddle case sets newLB directly; every other class combination just
        // picked the endpoints, which are multiplied here.
        if (newLB == null) {
            // We didn't calculate these above; multiply the chosen endpoints.
            newLB = RealMath.multiply2(n10, n11, NumericMath.roundingContext);
            newUB = RealMath.multiply2(n20, n21, NumericMath.compactContext);
        }
        Numeric main1 = n1.getMainValue();
        Numeric main2 = n2.getMainValue();
        // As with addition, a main value is computed only when both inputs have one.
        if (main1 != null && main2 != null) {
            Numeric newMain = RealMath.multiply2(main1, main2, context);
            return RealInterval.createTernary(newLB, newMain, newUB, context);
        } else {
            return RealInterval.createOrderedPair(newLB, newUB, context);
        }
    }

    /**
     * Raises an interval to an interval power, picking the endpoints according
     * to where the base lies relative to one and the sign case of the exponent.
     */
    public static RealValue powerIntervals(RealInterval n1, RealInterval n2, Context context) throws NumericException {

        // The base is classed against one, because x^y grows with y above one and shrinks below
        // it, and the exponent is classed against zero. Together the two classes pick which base
        // and exponent endpoints give the minimum and the maximum of x^y.
        int        sc1 = signClassByCompare(n1, context);
        int        sc2 = signClass(n2);
        Numeric    n10 = null;
        Numeric    n11 = null;
        Numeric    n20 = null;
        Numeric    n21 = null;
        RealValue  a   = null;
        RealValue  b   = null;

        // Negative bases would give complex results
        if (n1.getLowerBound().signum() < 0)
            throw new BugReportException("RealIntervalMath.powerIntervals would return complex number for this range: " + n1.toString() + "^" + n2.toString(), false);

        // Only non-negative bases reach this point. Worked cases, written as base then exponent:
        // [2, 3]^[1, 2] gives [2, 9]; [2, 3]^[-2, -1] gives [3^-2, 2^-1] = [1/9, 1/2]; [0.25,
        // 0.5]^[1, 2] gives [0.25^2, 0.5^1] = [0.0625, 0.5].
        switch(sc1) {
            case 1 :
                // Base is at least one
                switch(sc2){
                    case 1:
                        n10 = n1.getLowerBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getUpperBound();
                        break;
                    case -1:
                        n10 = n1.getUpperBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getUpperBound();
                        break;
                    // With the base at least one and the exponent straddling zero, the largest
                    // base gives both extremes, ub^lb low and ub^ub high: [2, 3]^[-1, 2] gives
                    // [1/3, 9].
                    case 0:
                        n10 = n1.getUpperBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getUpperBound();
                        break;
                }
                break;
            case -1 :
                // Base is below one
                switch(sc2) {
                    case 1:
                        n10 = n1.getLowerBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getLowerBound();
                        break;
                    // Base below one with a negative exponent: [0.25, 0.5]^[-2, -1] gives ub^ub =
                    // 0.5^-1 = 2 low and lb^lb = 0.25^-2 = 16 high.
                    case -1:
                        n10 = n1.getUpperBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getLowerBound();
                        break;
                    // Base below one with the exponent straddling zero: the smallest base gives
                    // both extremes, so [0.25, 0.5]^[-1, 2] gives 0.25^2 = 0.0625 and 0.25^-1 = 4.
                    case 0:
                        n10 = n1.getLowerBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getLowerBound();
                        break;
                }
                break;
            case 0 :
                // Base straddles one
                switch(sc2) {
                    // Base straddling one with a non-negative exponent: [0.5, 2]^[1, 2] gives
                    // lb^ub = 0.25 and ub^ub = 4.
                    case 1:
                        n10 = n1.getLowerBound();
                        n11 = n2.getUpperBound();
                        n20 = n1.getUpperBound();
                        n21 = n2.getUpperBound();
                        break;
                    // Base straddling one with a negative exponent: [0.5, 2]^[-2, -1] gives ub^lb
                    // = 0.25 and lb^lb = 4.
                    case -1:
                        n10 = n1.getUpperBound();
                        n11 = n2.getLowerBound();
                        n20 = n1.getLowerBound();
                        n21 = n2.getLowerBound();
                        break;
                    case 0:
                        // Find the lowest and highest of the cross powers

                        RealValue n1lb_n2ub = RealMath.power(n1.getLowerBound(), n2.getUpperBound(), NumericMath.smallerContext);
                        RealValue n1ub_n2lb = RealMath.power(n1.getUpperBound(), n2.getLowerBound(), NumericMath.smallerContext);
                        RealValue n1lb_n2lb = RealMath.power(n1.getLowerBound(), n2.getLowerBound(), NumericMath.smallContext);
                        RealValue n1ub_n2ub = RealMath.power(n1.getUpperBound(), n2.getUpperBound(), NumericMath.smallContext);

                        a   = RealMath.min((Numeric) n1lb_n2ub, (Numeric) n1ub_n2lb, context);
                        b   = RealMath.max((Numeric) n1lb_n2lb, (Numeric) n1ub_n2ub, context);
                }
                break;
        }
        // a stays null only when the straddle-straddle case did not run.
        if (a == null) {
            // Raise the chosen endpoints.
            a   = RealMath.power(n10, n11, NumericMath.smallerContext);
            b   = RealMath.power(n20, n21, NumericMath.smallContext);
        }
        Numeric main1 = n1.getMainValue();
        Numeric main2 = n2.getMainValue();
        // A NotRealException from the main-value power or from the checked factories is rethrown
        // as a BugReportException that keeps the original message.
        try {
            if (main1 != null && main2 != null) {
                RealValue newMain = RealMath.power(main1, main2, context);
                return RealInterval.createTernaryChecked(a, newMain, b, context);
            } else {
                return RealInterval.createChecked(a, b, context);
            }
        } catch (NotRealException e) {
            throw new BugReportException("RealIntervalMath.power threw NotRealException for this range: " + n1.toString() + "^" + n2.toString() + "\n " + e.getMessage(), false);
        }
    }

    /**
     * Adds a real to a real interval.
     * Works because the operation is monotonic.
     */
    public static RealValue addRealToInterval(RealInterval n1, Numeric r, Context c) throws NumericException {
        // Adding a constant shifts both ends equally: [1, 2] + 3 gives [4, 5]. The main value, if
        // present, is shifted by r with the caller's context.
        Numeric newLB = RealMath.add2(n1.getLowerBound(), r, NumericMath.roundingContext);
        Numeric newUB = RealMath.add2(n1.getUpperBound(), r, NumericMath.compactContext);
        Numeric main1 = n1.getMainValue();
        if (main1 == null)
            return RealInterval.createOrderedPair(newLB, newUB, c);
        else {
            Numeric newMain = RealMath.add2(main1, r, c);
            return RealInterval.createTernary(newLB, newMain, newUB, c);
        }
    }

    /**
     * Multiplies a real by a real interval.
     * This is monotonic as long as the real is positive.
     */
    public static RealValue multiplyIntervalByReal(RealInterval n1, Numeric r,
                                                   Context c) throws NumericException {
        // Each bound is scaled by r, the lower one under roundingContext and the upper one under
        // compactContext: [1, 2] * 3 gives [3, 6].
        Numeric newLB = RealMath.multiply2(n1.getLowerBound(), r, NumericMath.roundingContext);
        Numeric newUB = RealMath.multiply2(n1.getUpperBound(), r, NumericMath.compactContext);
        Numeric main1 = n1.getMainValue();
        if (main1 == null)
            return RealInterval.createOrderedPair(newLB, newUB, c);
        else {
            Numeric newMain = RealMath.multiply2(main1, r, c);
            return RealInterval.createTernary(newLB, newMain, newUB, c);
        }
    }


    /**
     * Calculates the absolute value of an interval.
     */
    public static RealValue abs(RealInterval n1, Context context) throws NumericException {
        switch(signClass(n1)) {
            // Class 1 includes intervals whose lower bound is exactly zero, so [0, 2] is returned
            // as the same object.
            case 1: // Use the original
                return n1;

            case 0: // Lower bound becomes zero; upper bound is the larger magnitude of the two ends.
                Numeric main1 = n1.getMainValue();
                Numeric newLB   = SmallInteger.ZERO;
                // For [-3, 2], max(3, 2) = 3 gives [0, 3]. The main value takes its own absolute
                // value and is not taken from either bound.
                Numeric newUB   = RealMath.max(n1.getLowerBound().negate(), n1.getUpperBound(), context);
                if (main1 == null)
                    return RealInterval.createOrderedPair(newLB, newUB, context);
                else {
                    Numeric newMain = RealMath.abs(main1, context);
                    return RealInterval.createTernary(newLB, newMain, newUB, context);
                }

            case -1: // Negate the whole thing (reversing the interval)
                return n1.negate();

            default:
                System.err.println("Error in RealIntervalMath.abs");
                return null;
        }
    }

    /**
     * Returns the largest absolute value of the interval's endpoints.
     */
    public static Numeric intervalSquare(RealInterval n1, Context context) {
        // Both magnitudes use compactContext, so [-3, 2] gives 3. powerIntervalByReal raises this
        // value to an even power to get the top of a range that straddles zero.
        Numeric newLB = RealMath.abs(n1.getLowerBound(),
                                     NumericMath.compactContext);
        Numeric newUB = RealMath.abs(n1.getUpperBound(),
                                     NumericMath.compactContext);
        return RealMath.max(newLB, newUB, context);
    }


    /**
     * Returns the smallest absolute value of the interval's endpoints.
     */
    public static Numeric intervalNormSquared(RealInterval n1, Context context) {
        // Both magnitudes use roundingContext, and the smaller one is returned: [-3, 2] gives 2.
        Numeric newLB = RealMath.abs(n1.getLowerBound(),
                                     NumericMath.roundingContext);
        Numeric newUB = RealMath.abs(n1.getUpperBound(),
                                     NumericMath.roundingContext);
        return RealMath.min(newLB, newUB, context);
    }


    /**
     * Returns true if this interval contains zero.
     */
    private static final boolean containsZero(RealInterval n) {
        // [0, 5] and [-3, 0] count as containing zero, while [1, 5] and [-3, -1] do not.
        // arctanIntervals relies on this, unlike signClass, to catch intervals that only touch
        // zero.
        if (n.getLowerBound().signum() > 0)
            return false;
        else if (n.getUpperBound().signum() >= 0)
            return true;
        else
            return false;
    }

    /**
     * Returns -1 if the interval is negative (its upper bound may be zero),
     * 0 if it crosses zero, 1 if it is non-negative, and -2 otherwise.
     */
    private static final int signClass(RealInterval n) {

        // A lower bound of zero puts the interval in class 1, and an upper bound of zero with a
        // negative lower bound puts it in class -1, so class 0 means strictly lower < 0 < upper.
        // For example, [-1, 3] is 0, [-3, 0] is -1 and [0, 3] is 1. -2 is reached only if signum
        // returns a value other than -1, 0 or 1.
        switch (n.getLowerBound().signum()) {
            case -1 :
                switch (n.getUpperBound().signum()) {
                    case -1 : // both ends negative
                    case  0 : // The range is fully negative, but may be zero at the very end
                        return -1;

                    case  1 : // crosses zero
                        return 0;

                    default :
                        return -2;
                }

            case  0 : // The interval touches zero
            case  1 : // The interval is completely positive
                return 1;

            default :
                break;
        }
        return -2;
    }

    /**
     * Like signClass, but classifies the interval relative to one instead of zero.
     */
    private static final int signClassByCompare(RealInterval n, Context c2) {
        // The comparisons use c2. For example, [0.5, 2] is 0, [0.25, 1] is -1 and [1, 3] is 1; a
        // compare result other than -1, 0 or 1 gives -2.
        switch (RealMath.compare(n.getLowerBound(), SmallInteger.ONE, c2)) {
            case -1 :
                switch (RealMath.compare(n.getUpperBound(), SmallInteger.ONE, c2)) {
                    case -1 : // both ends below one
                    case  0 : // below one, but may be one at the very end
                        return -1;

                    case  1 : // crosses one
                        return 0;

                    default :
                        return -2;
                }

            case  0 : // The interval touches one
            case  1 : // The interval is completely above one
                return 1;

            default :
                break;
        }
        return -2;
    }


    /**
     * The natural logarithm of an interval.
     */
    public static RealValue ln(RealInterval n, Context c) throws NumericException {
        // The logarithm is increasing, so the lower bound maps to the lower bound, and ln of [1,
        // e] gives [0, 1]. The two bound logs run outside the try, so exceptions they throw reach
        // the caller unchanged; only the main-value log and the factory call are wrapped.
        RealValue newLB = RealMath.log(n.getLowerBound(), NumericMath.smallerContext);
        RealValue newUB = RealMath.log(n.getUpperBound(), NumericMath.smallContext);
        Numeric main1 = n.getMainValue();
        try {
            if (main1 == null)
                return RealInterval.createBoundedWith(newLB, newUB, c);
            else {
                RealValue newMain = RealMath.log(main1, c);
                return RealInterval.createMachine(newLB, newMain, newUB, c);
            }
        } catch (NotRealException e) {
            throw new BugReportException("RealIntervalMath.ln:  Passed interval that produced non-real values: " + n.toString(), false);
        }
    }

    /**
     * The exponential of an interval.
     */
    public static RealValue exp(RealInterval n, Context c) throws NumericException {
        // The exponential is increasing, so exp of [0, 1] gives [1, e]. As in ln, only the
        // main-value call and the factory call sit inside the try.
        Numeric newLB = RealMath.exp(n.getLowerBound(), NumericMath.smallerContext);
        Numeric newUB = RealMath.exp(n.getUpperBound(), NumericMath.smallContext);
        Numeric main1 = n.getMainValue();
        try {
            if (main1 == null)
                return RealInterval.createBoundedWith(newLB, newUB, c);
            else {
                RealValue newMain = RealMath.exp(main1, c);
                return RealInterval.createMachine(newLB, newMain, newUB, c);
            }
        } catch (NotRealException e) {
            throw new BugReportException("RealIntervalMath.exp:  Passed interval that produced non-real values: " + n.toString(), false);
        }
    }


    //===================================================================================
    //=====  COMPARISON FUNCTIONS
    //===================================================================================

    /**
     * Compares two RealValues that are known to be either Real or Interval.
     */
    public static int compare(RealValue x, RealValue y, Context context) throws BugReportException, IntervalOverlapException {
        // Two values are ordered only when their ranges do not overlap: each helper returns -1 or
        // 1, and otherwise throws IntervalOverlapException. Two plain reals have no branch and
        // reach the BugReportException.
        if (x.isInterval()) {
            RealInterval ri1 = (RealInterval) x;
            if (y.isInterval()) {
                RealInterval ri2 = (RealInterval) y;
                return compareIntervals(ri1, ri2, context);
            } else if (y.isReal()) {
                Numeric n = (Numeric) y;
                return compareIntervalWithReal(ri1, n, context);
            }
        } else if (y.isInterval()) {
            RealInterval ri2 = (RealInterval) y;
            if (x.isReal()) {
                Numeric n = (Numeric) x;
                return compareRealWithInterval(n, ri2, context);
            }
        }
        throw new BugReportException("RealIntervalMath.compare: Unexpected arguments to compare: " + x.toString() + ", " + y.toString(), true);
    }

    /**
     * Compares an Interval and a real.  Throws IntervalOverlapException if the arguments overlap.
     */
    public static int compareIntervalWithReal(RealInterval n1, Numeric n2, Context context) throws IntervalOverlapException {
        // [1, 2] vs 3 gives -1 and [4, 5] vs 3 gives 1, while [1, 3] vs 3 throws because a shared
        // endpoint counts as overlap.
        if (RealMath.compare(n1.getUpperBound(), n2, context) < 0) {
            return -1;
        }
        if (RealMath.compare(n1.getLowerBound(), n2, context) > 0) {
            return 1;
        }
        throw new IntervalOverlapException(n1, n2);
    }

    /**
     * Compares a real and an Interval.  Throws IntervalOverlapException if the arguments overlap.
     */
    public static int compareRealWithInterval(Numeric n1, RealInterval n2, Context context) throws IntervalOverlapException {
        // 3 vs [4, 5] gives -1 and 3 vs [1, 2] gives 1, while 3 vs [3, 5] throws because touching
        // an endpoint counts as overlap.
        if (RealMath.compare(n1, n2.getLowerBound(), context) < 0) {
            return -1;
        }
        if (RealMath.compare(n1, n2.getUpperBound(), context) > 0) {
            return 1;
        }
        throw new IntervalOverlapException(n1, n2);
    }

    /**
     * Compares two Intervals.  Throws IntervalOverlapException if the arguments overlap.
     */
    public static int compareIntervals(RealInterval n1, RealInterval n2, Context context) throws IntervalOverlapException {
        // [1, 2] vs [3, 4] gives -1 and [5, 6] vs [3, 4] gives 1; [1, 3] vs [3, 4] share the point
        // 3 and throw.
        if (RealMath.compare(n1.getUpperBound(), n2.getLowerBound(), context) < 0) {
            return -1;
        }
        if (RealMath.compare(n1.getLowerBound(), n2.getUpperBound(), context) > 0) {
            return 1;
        }
        throw new IntervalOverlapException(n1, n2);
    }

    //===================================================================================
    //=====  MISCELLANEOUS MATHEMATICAL FUNCTIONS
    //===================================================================================

    /**
     * Sine of an interval.
     */
    public static RealValue sin(RealInterval n, Context c) throws NumericException {
        Numeric newLB;
        Numeric newUB;
        newUB = null;
        newLB = null;
        Numeric lb = n.getLowerBound();
        Numeric ub = n.getUpperBound();

        // First, see if the interval spans more than 2 PI.  If so, we know it
        // covers all possible values.

        if (RealMath.compare(RealMath.subtract3(ub, lb, c), TWO_PI, c) > 0) {
            // The width ub - lb comes from subtract3. Only a width strictly greater than TWO_PI
            // takes this shortcut; a width of exactly one period goes through the quarter-period
            // logic below.
            newLB = SmallInteger.NEG_ONE;
            newUB = SmallInteger.ONE;
        } else {
            // Find the quarter-periods the endpoints fall in to see whether
            // a maximum or minimum lies inside the interval.
            int olr    = quadrantOf(lb, HALF_PI, c);
            // olr and our are floor(x / (PI/2)), counting quarter periods from zero: lb = 0.5
            // gives 0, ub = 2 gives 1, and lb = -1 gives -1.
            int our    = quadrantOf(ub, HALF_PI, c);
            // Java's % keeps the sign of the dividend, so -1 % 4 is -1; the next line lifts it to
            // 3, which keeps the reduced index between 0 and 3.
            int olrt   = olr % 4; // Now within one period
            if (olrt < 0) olrt += 4;
            int ourt = our % 4; // Now, also within one period
            if (ourt < 0) ourt += 4;
            // When the endpoints fall in different quarters but the reduced upper index is not
            // above the lower one, the range has wrapped into the next period, so 4 is added. ourt
            // - olrt then equals the number of quarter boundaries crossed; for lb = -1 and ub =
            // 0.5, olrt = 3 and ourt goes from 0 to 4.
            if (olr != our && olrt >= ourt)  // Adjustment for one period above to make a continuous range
                ourt += 4;

            // Sine peaks at PI/2 plus whole periods, which is the start of quarter 1 or 5 in these
            // indices. An interval starting in quarter 0 reaches a peak once ourt >= 1, and one
            // starting in quarters 1 to 3 must reach quarter 5. For [0.5, 2], olrt = 0 and ourt =
            // 1, so the upper bound becomes 1.
            if ((olrt == 0 && ourt >= 1) || (olrt >= 1 && ourt >= 5)) {
                // max occurs
                newUB = SmallInteger.ONE;
            }

            // The minimum of sine lies at the start of quadrant 3 or 7, so an interval that starts
            // in quadrants 0 to 2 and reaches quadrant 3, or starts later and reaches quadrant 7,
            // contains it.
            if ((olrt <= 2 && ourt >= 3) || (olrt >= 3 && ourt >= 7)) {
                // min occurs
                newLB = SmallInteger.NEG_ONE;
            }

            // With no interior extremum, the endpoint values bound the range. For [0.5, 2] the
            // lower bound is sin 0.5 ≈ 0.479; for [-1, 0.5] neither test fires and the bounds are
            // sin(-1) ≈ -0.841 and sin 0.5 ≈ 0.479.
            Numeric nlb = RealMath.sin(lb, c);
            Numeric nub = RealMath.sin(ub, c);
            if (newUB == null) newUB = RealMath.max(nlb, nub, c);
            if (newLB == null) newLB = RealMath.min(nlb, nub, c);

        }
        Numeric main = n.getMainValue();
        // Without a main value, createOrdered builds the result from the two bounds; otherwise the
        // sine of the main value goes to createConstructMachine.
        if (main == null)
            return RealInterval.createOrdered(newLB, newUB, c);
        else
            return RealInterval.createConstructMachine(newLB, RealMath.sin(main, c), newUB, c);
    }

    /**
     * Cosine of an interval.
     */
    public static RealValue cos(RealInterval n, Context c) throws NumericException {
        Numeric newLB = null;
        Numeric newUB = null;
        Numeric lb    = n.getLowerBound();
        Numeric ub    = n.getUpperBound();

        // First, see if the interval spans more than 2 PI.  If so, we know it
        // covers all possible values.

        if (RealMath.compare(RealMath.subtract3(ub, lb, c), TWO_PI, c) > 0) {
            newLB = SmallInteger.NEG_ONE;
            newUB = SmallInteger.ONE;
        } else {
            // Find the quarter-periods the endpoints fall in to see whether
            // a maximum or minimum lies inside the interval.
            int orl  = quadrantOf(lb, HALF_PI, c);
            int our  = quadrantOf(ub, HALF_PI, c);
            // The indices are reduced and wrapped exactly as in sin, so ourt - orlt is the number
            // of quarter boundaries the interval crosses.
            int orlt = orl % 4; // Now within one period
            if (orlt < 0)
                orlt += 4;
            int ourt = our % 4; // Now, also within one period
            if (ourt < 0)
                ourt += 4;
            if (orl != our && orlt >= ourt) // Adjustment for one period above to make a continuous range
                ourt += 4;

            // Cosine's minimum is at PI, the start of quarter 2 or 6. An interval starting in
            // quarter 0 or 1 contains it once ourt >= 2, and one starting in quarter 2 or 3 must
            // reach 6. For [3, 7], orl = 1 and our = 4, so orlt = 1 and ourt = 0 + 4 = 4, and both
            // extremes are found.
            if ((orlt <= 1 && ourt >= 2) || (orlt >= 2 && ourt >= 6)) {
                // min occurs
                newLB = SmallInteger.NEG_ONE;
            }

            // The maximum sits at multiples of 2 PI, the start of quarter 4 after wrapping; since
            // orlt is at most 3, ourt >= 4 means that boundary was crossed. An interval starting
            // exactly at quarter 0, such as [0, 1], does not set it here, and cos 0 = 1 then comes
            // from the endpoint max.
            if (ourt >= 4) {
                // max occurs
                newUB = SmallInteger.ONE;
            }

            Numeric nlb = RealMath.cos(lb, c);
            Numeric nub = RealMath.cos(ub, c);
            if (newUB == null) newUB = RealMath.max(nlb, nub, c);
            if (newLB == null) newLB = RealMath.min(nlb, nub, c);

        }
        Numeric main = n.getMainValue();
        if (main == null)
            return RealInterval.createOrdered(newLB, newUB, c);
        else
            return RealInterval.createConstructMachine(newLB, RealMath.cos(main, c), newUB, c);
    }


    /**
     * Tangent of an interval, computed as sin / cos.
     */
    public static RealValue tan(RealInterval n, Context c) throws NumericException {
        // The sine and cosine intervals are computed separately and passed to divide, which
        // multiplies by the reciprocal of the cosine interval, so the link between the two ranges
        // is not used.
        return divide(sin(n, c), cos(n, c), c);
    }

    /**
     * Returns floor(n / size) as an int.
     */
    private static int quadrantOf(Numeric n, Numeric size, Context c) throws NumericException {
        // The quotient is floored with context c: quadrantOf(5, HALF_PI) is floor(3.18...) = 3,
        // and quadrantOf(-1, HALF_PI) is -1. A floor result that is not a SmallInteger raises a
        // BugReportException.
        RealValue quadrant = RealMath.floor(RealMath.divide2(n, size, c), c);
        if (quadrant.isSmallInteger())
            return ((SmallInteger) quadrant).toInt();
        throw new BugReportException("Unexpected return value from RealIntervalMath.getQuadrant: " + quadrant, true);
    }


    /**
     * Floor is non-decreasing, so flooring each bound gives the result: [1.2, 3.7] becomes [1, 3].
     * All three floors, including the main value's, use the caller's context c.
     */
    public static RealValue intervalFloor(RealInterval n, Context c) throws NumericException {
        Numeric main = n.getMainValue();
        if (main == null)
            return RealInterval.createOrderedPair(RealMath.floor(n.getLowerBound(), c),
                                                  RealMath.floor(n.getUpperBound(), c), c);
        else
            return RealInterval.createTernary(RealMath.floor(n.getLowerBound(), c),
                                              RealMath.floor(main, c),
                                              RealMath.floor(n.getUpperBound(), c), c);
    }

    /**
     * Ceiling is non-decreasing, so each bound is raised on its own: [1.2, 3.7] becomes [2, 4],
     * again with context c throughout.
     */
    public static RealValue intervalCeil(RealInterval n, Context c) throws NumericException {
        Numeric main = n.getMainValue();
        if (main == null)
            return RealInterval.createOrderedPair(RealMath.ceil(n.getLowerBound(), c),
                                                  RealMath.ceil(n.getUpperBound(), c), c);
        else
            return RealInterval.createTernary(RealMath.ceil(n.getLowerBound(), c),
                                              RealMath.ceil(main, c),
                                              RealMath.ceil(n.getUpperBound(), c), c);
    }

    /**
     * Only an interval modulo a plain real is handled; every other pairing of types reaches the
     * BugReportException.
     */
    public static RealValue mod(RealValue x, RealValue n, Context c) throws NumericException {
        if (x.isInterval() && n.isReal()) {
            RealInterval n1 = (RealInterval) x;
            Numeric n2 = (Numeric) n;
            return modByReal(n1, n2, c);
        }
        throw new BugReportException("mod is not defined for this combination of types: " + x + " mod " + n, false);

    }

    /**
     * Takes an interval modulo a real.  If the bounds fall in different periods,
     * the result covers the whole range from zero to m.
     */
    public static RealValue modByReal(RealInterval f, Numeric m, Context c) throws NumericException {
        // quadrantOf here counts whole periods of m, floor(x / m). If the endpoints lie in
        // different periods, the result wraps past zero and covers all of [0, m]: [4, 6] mod 5 has
        // periods 0 and 1, giving [0, 5]. Within one period each bound is reduced on its own: [7,
        // 9] mod 5 gives [2, 4].
        int lb_quadrant = quadrantOf(f.getLowerBound(), m, c);
        int ub_quadrant = quadrantOf(f.getUpperBound(), m, c);
        Numeric newLB = null;
        Numeric newUB = null;
        if (lb_quadrant != ub_quadrant) {
            newLB = SmallInteger.ZERO;
            newUB = m;
        } else {
            newLB = RealMath.mod2(f.getLowerBound(), m, NumericMath.roundingContext);
            newUB = RealMath.mod2(f.getUpperBound(), m, NumericMath.compactContext);
        }
        Numeric main = f.getMainValue();
        if (main == null)
            return RealInterval.createOrderedPair(newLB, newUB, c);
        else
            return RealInterval.createTernary(newLB, RealMath.mod2(main, m, c), newUB, c);
    }

    /**
     * Applies the arcsine to each bound of the interval.
     */
    public static RealValue intervalArcsin(RealInterval n, Context c) throws NumericException {
        // Arcsine is increasing, so the bounds map across, with smallerContext for the low one and
        // smallContext for the high one: [0, 1] gives [0, PI/2].
        Numeric main = n.getMainValue();
        if (main == null)
            return RealInterval.createOrdered(RealMath.asin(n.getLowerBound(), NumericMath.smallerContext),
                                              RealMath.asin(n.getUpperBound(), NumericMath.smallContext), c);
        else
            return RealInterval.createConstructMachine(RealMath.asin(n.getLowerBound(), NumericMath.smallerContext),
                                                       RealMath.asin(main, c),
                                                       RealMath.asin(n.getUpperBound(), NumericMath.smallContext), c);
    }

    /**
     * Applies the arccosine to each bound of the interval; the function is
     * decreasing, so the upper bound gives the new lower bound.
     */
    public static RealValue intervalArccos(RealInterval n, Context c) throws NumericException {
        // [0, 1] gives [0, PI/2], with acos(1) = 0 supplying the lower bound.
        Numeric main = n.getMainValue();
        if (main == null)
            return RealInterval.createOrdered(RealMath.acos(n.getUpperBound(), NumericMath.smallerContext),
                                              RealMath.acos(n.getLowerBound(), NumericMath.smallContext), c);
        else
            return RealInterval.createConstructMachine(RealMath.acos(n.getUpperBound(), NumericMath.smallerContext),
                                                       RealMath.acos(main, c),
                                                       RealMath.acos(n.getLowerBound(), NumericMath.smallContext), c);
    }

    /**
     * Applies the arctangent to each bound of the interval.
     */
    public static RealValue intervalArctan(RealInterval n, Context c) throws NumericException {
        // Arctangent is increasing, so the bounds map across: [0, 1] gives [0, PI/4].
        Numeric main = n.getMainValue();
        if (main == null)
            return RealInterval.createOrdered(RealMath.atan(n.getLowerBound(), NumericMath.smallerContext),
                                              RealMath.atan(n.getUpperBound(), NumericMath.smallContext), c);
        else
            return RealInterval.createConstructMachine(RealMath.atan(n.getLowerBound(), NumericMath.smallerContext),
                                                       RealMath.atan(main, c),
                                                       RealMath.atan(n.getUpperBound(), NumericMath.smallContext), c);
    }

    /**
     * Three pairings are routed: interval x with real y, interval with interval, and real x with
     * interval y. Two plain reals reach the exception.
     */
    public static RealValue arctan2(RealValue x, RealValue y, Context context) throws NumericException {
        if (x.isInterval()) {
            if (y.isReal()) {
                Numeric n = (Numeric) y;
                return arctanIntervalByReal((RealInterval) x, n, context);
            } else if (y.isInterval()) {
                RealInterval n = (RealInterval) y;
                return arctanIntervals((RealInterval) x, n, context);
            }
        } else if (x.isReal()) {
            if (y.isInterval()) {
                Numeric n = (Numeric) x;
                return arctanRealByInterval(n, (RealInterval) y, context);
            }
        }
        throw new BugReportException("RealIntervalMath: arctan[x,y] not yet implemented for this combination of arguments: " + x + ", " + y, false);
    }


    /**
     * Finds arctan[x,y], where x is an interval and y is a real.
     */
    public static RealValue arctanIntervalByReal(RealInterval x, Numeric y, Context c) throws NumericException {
        // The y = 0 branch below returns PI/2 for positive x, so RealMath.atan2's first argument
        // acts as the vertical coordinate and y as the horizontal one; the sign of y decides
        // whether the angle rises or falls as x grows.
        int sign_y = y.signum();
        Numeric mainX = x.getMainValue();
        switch (sign_y) {
            case -1 :
                // signClass 0 means x strictly straddles zero; an x that only touches zero, such
                // as [0, 2], takes the else branch.
                if (signClass(x) == 0) {

                    // x straddles zero while y is negative, so the result wraps
                    // around the branch cut and is shifted by 2 PI to stay continuous.

                    Numeric nlx = x.getLowerBound().negate();

                    Numeric a1 = x.getUpperBound();
                    Numeric a2 = x.getLowerBound();
                    Numeric a2b = null;
                    int upperInHigh = 0;
                    // upperInHigh compares -lb with ub: it is positive when the negative end is
                    // longer, 0 when the two are equal, and -1 when the positive end is longer. It
                    // decides which side of the jump between PI and -PI keeps principal values.
                    upperInHigh = RealMath.compare(nlx, a1, c);

                    Numeric n1 = RealMath.atan2(a1, y, NumericMath.smallerContext);
                    // n1 = atan2(ub, y) lies between PI/2 and PI; when the negative end dominates,
                    // n1 is moved down by 2 PI so the whole range sits below -PI. For x = [-2, 1],
                    // y = -1: n1 = 3PI/4 - 2PI ≈ -3.927, and the upper end atan2(-2, -1) ≈ -2.034.
                    if (upperInHigh > 0) {
                        n1 = RealMath.subtract3(n1, TWO_PI, NumericMath.smallerContext);
                    }

                    // With equal ends the upper end is 2 PI - n1: x = [-1, 1], y = -1 gives n1 =
                    // 3PI/4 and 5PI/4, which equals atan2(-1, -1) + 2 PI.
                    if (upperInHigh == 0) {
                        a2b = RealMath.subtract3(TWO_PI, n1, NumericMath.smallContext);
                    } else {
                        Numeric n2 = RealMath.atan2(a2, y, NumericMath.smallContext);
                        // When the positive end dominates, the negative end's angle is lifted by 2
                        // PI: x = [-1, 2], y = -1 gives [≈ 2.034, -2.356 + 2PI ≈ 3.927].
                        if (upperInHigh == -1) {
                            a2b = RealMath.add2(n2, TWO_PI, NumericMath.smallContext);
                        } else {
                            a2b = n2;
                        }
                    }
                    if (mainX == null)
                        return RealInterval.createOrderedPair(n1, a2b, c);
                    else {
                        // The main angle is moved by 2 PI onto the same side as the bounds. With x
                        // = [-1, 2], y = -1 and main -0.5, atan2 gives ≈ -2.678, which is below
                        // n1, so it becomes ≈ 3.605.
                        Numeric mm = RealMath.atan2(mainX, y, c);
                        if (upperInHigh <= 0) {
                            if (RealMath.compare(mm, n1) < 0)
                                mm = RealMath.add2(mm, TWO_PI, c);
                        } else {
                            if (RealMath.compare(mm, a2b) > 0)
                                mm = RealMath.subtract3(mm, TWO_PI, c);
                        }

                        return RealInterval.createTernary(n1, mm, a2b, c);
                    }
                } else {
                    // Without a straddle and with y < 0, the angle falls as x rises, so the upper
                    // x bound gives the lower angle: x = [1, 2], y = -1 gives [atan2(2, -1) ≈
                    // 2.034, atan2(1, -1) ≈ 2.356].
                    if (mainX == null)
                        return RealInterval.createOrderedPair(RealMath.atan2(x.getUpperBound(), y, NumericMath.smallerContext),
                                                              RealMath.atan2(x.getLowerBound(), y, NumericMath.smallContext), c);
                    else
                        return RealInterval.createTernary(RealMath.atan2(x.getUpperBound(), y, NumericMath.smallerContext),
                                                          RealMath.atan2(mainX, y, c),
                                                          RealMath.atan2(x.getLowerBound(), y, NumericMath.smallContext), c);
                }
            case 0 :
                // y is zero.  atan2 is undefined at [0,0], so an x interval containing zero is rejected;
                // otherwise the result is PI/2 or -PI/2.
                if (x.getLowerBound().signum() <= 0 && x.getUpperBound().signum() >= 0)
                    throw new BugReportException("RealIntervalMath:  arctan[x,y] passed x=" + x + ", y=" + y + " which contains a discontinuity at x=0.", false);

                // At this point x is entirely positive or entirely negative; a single constant is
                // returned instead of an interval, and x's main value is not used.
                if (x.getLowerBound().signum() > 0) {
                    return HALF_PI;
                } else {
                    return NEG_HALF_PI;
                }
            case 1 :
                // For y > 0 the angle rises with x, so the bounds map across: x = [-1, 1], y = 1
                // gives [-PI/4, PI/4].
                if (mainX == null)
                    return RealInterval.createOrderedPair(RealMath.atan2(x.getLowerBound(), y, NumericMath.smallerContext),
                                                          RealMath.atan2(x.getUpperBound(), y, NumericMath.smallContext), c);
                else
                    return RealInterval.createTernary(RealMath.atan2(x.getLowerBound(), y, NumericMath.smallerContext),
                                                      RealMath.atan2(mainX, y, c),
                                                      RealMath.atan2(x.getUpperBound(), y, NumericMath.smallContext), c);
        }
        // Reached only if signum returns something other than -1, 0 or 1, since each listed case
        // returns or throws.
        throw new BugReportException("RealIntervalMath: arctan[x,y] not yet implemented for this combination of arguments: " + x + ", " + y, true);
    }


    /**
     * Finds arctan[x,y] where x is a real and y is an interval.
     */
    public static RealValue arctanRealByInterval(Numeric x, RealInterval y, Context c) throws NumericException {
        // As in arctanIntervalByReal, x acts as the vertical coordinate: x = 0 with y > 0 gives 0,
        // and with y < 0 gives PI.
        int sign_x = x.signum();
        Numeric mainY = y.getMainValue();
        switch (sign_x) {
            case -1 :
                // For x < 0 the angle rises with y, so the bounds map across: x = -1, y = [-2, 2]
                // gives [≈ -2.678, ≈ -0.464].
                if (mainY == null)
                    return RealInterval.createOrderedPair(RealMath.atan2(x, y.getLowerBound(), NumericMath.smallerContext),
                                                          RealMath.atan2(x, y.getUpperBound(), NumericMath.smallContext), c);
                else
                    return RealInterval.createTernary(RealMath.atan2(x, y.getLowerBound(), NumericMath.smallerContext),
                                                      RealMath.atan2(x, mainY, c),
                                                      RealMath.atan2(x, y.getUpperBound(), NumericMath.smallContext), c);
            case 0 :
                // x is zero.  atan2 is undefined at [0,0], so a y interval containing zero is rejected;
                // otherwise the result is 0 or PI.
                if (y.getLowerBound().signum() <= 0 && y.getUpperBound().signum() >= 0)
                    throw new BugReportException("RealIntervalMath:  arctan[x,y] passed x=" + x + ", y=" + y + " which contains a discontinuity at [0,0].", false);

                // Because y does not contain zero, it is either entirely positive (angle 0) or
                // entirely negative (angle PI); a constant is returned and y's main value is not
                // used.
                if (y.getLowerBound().signum() > 0) {
                    return SmallInteger.ZERO;
                } else {
                    return PI;
                }
            case 1 :
                // For x > 0 the angle falls as y rises, so the bounds swap: x = 1, y = [-2, 2]
                // gives [≈ 0.464, ≈ 2.678].
                if (mainY == null)
                    return RealInterval.createOrderedPair(RealMath.atan2(x, y.getUpperBound(), NumericMath.smallerContext),
                                                          RealMath.atan2(x, y.getLowerBound(), NumericMath.smallContext), c);
                else
                    return RealInterval.createTernary(RealMath.atan2(x, y.getUpperBound(), NumericMath.smallerContext),
                                                      RealMath.atan2(x, mainY, c),
                                                      RealMath.atan2(x, y.getLowerBound(), NumericMath.smallContext), c);
        }
        // As in arctanIntervalByReal, this line is reached only for a signum outside -1, 0 and 1.
        throw new BugReportException("RealIntervalMath: arctan[x,y] not yet implemented for this combination of arguments: " + x + ", " + y, true);
    }


    /**
     * Finds arctan[x,y] where both x and y are intervals, picking the endpoints
     * according to the sign cases of both arguments.
     */
    public static RealValue arctanIntervals(RealInterval x, RealInterval y, Context c) throws NumericException {

        // If both intervals contain zero, the discontinuity at [0,0] is included.
        boolean sc_x0 = containsZero(x);
        boolean sc_y0 = containsZero(y);
        // The call is rejected only when both intervals contain zero, and an endpoint at zero
        // counts: x = [0, 1] with y = [-2, 0] is rejected.
        if (sc_x0 && sc_y0)
            throw new BugReportException("RealIntervalMath:  arctan[x,y] passed x=" + x + ", y=" + y + " which contains a discontinuity at [0,0].", false);

        // signClass puts a zero lower bound in class 1 and a zero upper bound in class -1, so
        // sc_x0 can still be true below when x has an endpoint exactly at zero.
        int sc_x = signClass(x);
        int sc_y = signClass(y);
        Numeric x1 = x.getLowerBound();
        Numeric x2 = x.getUpperBound();
        Numeric y1 = y.getLowerBound();
        Numeric y2 = y.getUpperBound();

        Numeric mx = x.getMainValue();
        Numeric my = y.getMainValue();
        Numeric mxy = null;
        // The main angle is computed only if both intervals have a main value; the y-negative
        // straddle case below may shift it by 2 PI.
        if (mx == null || my == null)
            mxy = null;
        else
            mxy = RealMath.atan2(mx, my, c);

        Numeric n1 = null;
        Numeric n2 = null;
        int rotation = 0;

        // Each class pair picks the corners of the x-y box that give the smallest and largest
        // angle, with x again as the vertical coordinate: x = [1, 2], y = [1, 2] gives atan2(1, 2)
        // ≈ 0.464 and atan2(2, 1) ≈ 1.107.
        switch (sc_x) {
            case 1 :
                switch (sc_y) {
                    case 1:
                        n1 = RealMath.atan2(x1, y2, NumericMath.smallerContext);
                        n2 = RealMath.atan2(x2, y1, NumericMath.smallContext);
                        break;
                    case -1:
                        n1 = RealMath.atan2(x2, y2, NumericMath.smallerContext);
                        n2 = RealMath.atan2(x1, y1, NumericMath.smallContext);
                        // Here x is classed positive and contains zero, so its lower bound is
                        // exactly zero. With y negative, that corner lies on the negative y axis,
                        // and n2 is set to PI.
                        if (sc_x0)
                            n2 = PI;
                        break;
                    case 0:
                        // With y straddling zero and x positive, the smallest x gives both
                        // extremes: x = [1, 2], y = [-1, 1] gives [atan2(1, 1) ≈ 0.785, atan2(1,
                        // -1) ≈ 2.356].
                        n1 = RealMath.atan2(x1, y2, NumericMath.smallerContext);
                        n2 = RealMath.atan2(x1, y1, NumericMath.smallContext);
                        break;
                }
                break;
            case -1 :
                switch (sc_y) {
                    case 1:
                        // x negative, y positive: x = [-2, -1], y = [1, 2] gives atan2(-2, 1) ≈
                        // -1.107 as the low end and atan2(-1, 2) ≈ -0.464 as the high end.
                        n1 = RealMath.atan2(x1, y1, NumericMath.smallerContext);
                        n2 = RealMath.atan2(x2, y2, NumericMath.smallContext);
                        break;
                    case -1:
                        n1 = RealMath.atan2(x2, y1, NumericMath.smallerContext);
                        n2 = RealMath.atan2(x1, y2, NumericMath.smallContext);
                        // Here x is classed negative and contains zero, so its upper bound is
                        // exactly zero. That corner with negative y is taken on the -PI side, so
                        // the whole range stays below the jump.
                        if (sc_x0)
                            n1 = NEG_PI;
                        break;
                    case 0:
                        // x negative, y straddling: the largest x, the one nearest zero, gives
                        // both extremes. For x = [-2, -1], y = [-1, 1]: atan2(-1, -1) ≈ -2.356 and
                        // atan2(-1, 1) ≈ -0.785.
                        n1 = RealMath.atan2(x2, y1, NumericMath.smallerContext);
                        n2 = RealMath.atan2(x2, y2, NumericMath.smallContext);
                        break;
                }
                break;
            case 0 :
                switch (sc_y) {
                    case 1:
                        // x straddling, y positive: the smallest y gives the widest spread, so x =
                        // [-1, 1], y = [1, 2] gives [-PI/4, PI/4].
                        n1 = RealMath.atan2(x1, y1, NumericMath.smallerContext);
                        n2 = RealMath.atan2(x2, y1, NumericMath.smallContext);
                        break;
                    case -1:
                        // x straddles zero while y is negative, so the result wraps
                        // around the branch cut and is shifted by 2 PI to stay continuous.
                        rotation = RealMath.compare(x1.negate(), x2, c);

                        // This mirrors the straddle case of arctanIntervalByReal, with y's upper
                        // bound (the one nearest zero) in place of the real y. rotation > 0 moves
                        // the positive-x angle below -PI, and rotation = -1 lifts the negative-x
                        // angle above PI.
                        n1 = RealMath.atan2(x2, y2, NumericMath.smallerContext);
                        if (rotation > 0)
                            n1 = RealMath.subtract3(n1, TWO_PI, NumericMath.smallerContext);

                        if (rotation == 0)
                            n2 = RealMath.subtract3(TWO_PI, n1, NumericMath.smallContext);
                        else {
                            n2 = RealMath.atan2(x1, y2, NumericMath.smallContext);
                            if (rotation == -1)
                                n2 = RealMath.add2(n2, TWO_PI, NumericMath.smallContext);
                        }
                        // The main angle is moved onto the same side of the jump as the bounds,
                        // using the same tests as arctanIntervalByReal.
                        if (mxy != null) {
                            if (rotation <= 0) {
                                if (RealMath.compare(mxy, n1) < 0)
                                    mxy = RealMath.add2(mxy, TWO_PI, c);
                            } else {
                                if (RealMath.compare(mxy, n2) > 0)
                                    mxy = RealMath.subtract3(mxy, TWO_PI, c);
                            }
                        }
                        break;
                }
                break;
        }

        // n1 or n2 stays null when either sign class is -2, and also for x and y both straddling
        // zero, a pair the containment check above has already rejected.
        if (!(n1 != null && n2 != null))
            throw new BugReportException("RealIntervalMath:  arctan[x,y] not implemented correctly for x=" + x + ", y=" + y, true);
        // Without a main angle, the result is only the ordered pair of bounds.
        if (mxy == null) {
            return RealInterval.createOrderedPair(n1, n2, c);
        } else {
            return RealInterval.createTernary(n1, mxy, n2, c);
        }
    }
}
