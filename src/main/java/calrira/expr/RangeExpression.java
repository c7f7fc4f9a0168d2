package calrira.expr;

import calrira.date.DateMath;
import calrira.date.JulianDate;
import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.rule.MatchContext;
import calrira.interval.IntervalOverlapException;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RealValue;
import calrira.units.Quantity2;
import calrira.units.UnitMath2;

/**
 * This class represents the range operator, with a first and last
 * bound and an optional step.
 */
public class RangeExpression extends NonTerminalExpression implements EnumerableExpression {

    public static final String RANGE_KEYWORD = "range";


    /**
     * The two-child form has no step. Unit ranges then step by one, and date ranges are rejected.
     */
    public RangeExpression(final Expression first, final Expression last) {
        super(2);
        addChild(first);
        addChild(last);
    }

    /**
     * Create a range expression with endpoints and a step value.
     */
    public RangeExpression(final Expression first, final Expression last, 
                           final Expression step) {
        super(3);
        addChild(first);
        addChild(last);
        addChild(step);
    }

    /**
     *  Enumerate the values from this expression.  Compute the first and last
     *  value, determine conformity, and make an enumerator.
     */
    public Enumerator enumerate(final Environment env) throws ExpressionException {
        EnumerableExpression e = resolveRange(env);
        return e.enumerate(env);
    }

    /**
     *  Evaluate the bounds and make an object that describes the range
     */
    public EnumerableExpression resolveRange(final Environment env) throws ExpressionException {
        // Both bounds are evaluated once, first then last, before any type check. The step is
        // evaluated later, only by the branch that needs it.
        Expression first_eval = getArg(0).evaluate(env);
        Expression last_eval  = getArg(1).evaluate(env);

        // Determine the kind of things we're dealing with and handle
        // accordingly

        // Units
        if (first_eval instanceof UnitValue && last_eval instanceof UnitValue) {
            // Units are tested before dates. Bounds of two different kinds fall through to the
            // error.
            return createRangeEnumeratorFromUnits(first_eval, last_eval, env);
        } else if (first_eval instanceof DateValueExpression && last_eval instanceof DateValueExpression) {
            // Dates
            return createRangeEnumerator(((DateValueExpression) first_eval).getDate(),
                                         ((DateValueExpression) last_eval).getDate(),
                                         env);
        } else {
            throw new ArgumentException("Bounds in range expression are of unsupported types: (" +
                                         env.format(first_eval) + ", " +
                                         env.format(last_eval) + ")", this);
        }
    }


    /**
     *  Create an enumerator object to handle enumerating a range of Julian
     *  dates.  The step is a mandatory argument in the parse tree.
     */
    public EnumerableExpression createRangeEnumerator(final JulianDate first, final JulianDate last,
                                                      final Environment env) throws ExpressionException {
        // Dates have no default step, so a two-argument date range is an error.
        if (getArgCount() < 3) {
            throw new ArgumentException("Range expression: if boundaries are dates, step must be specified.", this);
        }
        Expression step_expr = getArg(2).evaluate(env);

        if (!(step_expr instanceof UnitValue))
            throw new ArgumentException("Step in range expression is not a unit.",
                                        step_expr);

        Quantity2 step = ((UnitValue) step_expr).getUnit2();

        try {
            // Checking the step's sign can throw. Those failures are reported as argument errors
            // on this range.
            return new DateRangeEnumerator(first, last, step);
        } catch (NumericException e) {
            throw new ArgumentException("Expressions not valid in range operator: " + e, this);
        } catch (IntervalOverlapException e) {
            throw new ArgumentException("Expressions not valid in range operator: " + e, this);
        }
    }



    /**
     * This function takes two values that were previously
     * identified as UnitValues and makes a range enumerator out of them.
     * @param first_eval The first number in the range
     * @param last_eval The last number in the range..
     * @param env The environment to evaluate things in
     * 
     * @exception ExpressionException When there is an error evaluating expressions.
     */
    private EnumerableExpression createRangeEnumeratorFromUnits(
        final Expression first_eval, final Expression last_eval,
        final Environment env) throws ExpressionException {

        Quantity2 step;
        boolean have_step = false;
        Quantity2 u1 = ((UnitValue)first_eval).getUnit2();
        Quantity2 u3 = ((UnitValue)last_eval).getUnit2();
        // Here the step is only checked for being a UnitValue. Its dimensions are checked when
        // enumeration adds it to the start.
        if (getArgCount() == 3) {
            have_step = true;
            Expression step_expr = getArg(2).evaluate(env);
            if (!(step_expr instanceof UnitValue))
                throw new ArgumentException("Step in range expression is not a unit.",
                                            step_expr);
            step = ((UnitValue)step_expr).getUnit2();
        } else {
            // The default step is a dimensionless one. With dimensioned bounds such as 1 m to 3 m,
            // the first addition fails, and the enumerator reports that a conformal step is
            // needed.
            step = NumericExpression.ONE;
        }

        // Try to make integer range enumerator.  If we fail, go to more
        // generic RangeEnumerator
        try {
            // Integer fast path: all three values must convert to int, otherwise
            // NotAnIntegerException selects the general enumerator. For example, 1 to 10 step 3
            // stays integer, while 1 to 2.5 goes general.
            int start = UnitMath2.toInt(u1);
            int end   = UnitMath2.toInt(u3);
            // With no step given, 1 is used directly and no conversion is attempted.
            int stp   = have_step ? UnitMath2.toInt(step) : 1;
            return new IntegerRangeEnumerator(start, end, stp);
        } catch (NotAnIntegerException e) {
            try {
                // The general path keeps full quantities, so dimensioned and fractional ranges
                // work.
                return new RangeEnumerator(u1, u3, step);
            } catch (NumericException e2) {
                throw new ArgumentException(
                      "Expressions not valid in range operator: " + e2, this);
            } catch (IntervalOverlapException e2) {
                throw new ArgumentException(
                      "Expressions not valid in range operator: " + e2, this);
            }
        }
    } 

    
    /**
     * Report on whether this expression is a constant.
     * @return whether the expression is a constant
     */
    public boolean isConstant() { 
        return false;
    }


    /** 
     * Attempt to match self, other, with is-equivalent-to relation.  See 
     * Expression.isEquivalent() for details. 
     * @see Expression.isEquivalent()
     */
    public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty) 
    {
        if (this == other) return true;

        if (other instanceof RangeExpression) {
            // Ranges match structurally, child by child.
            return childrenEqual(other, c, env, ignoreUncertainty);
        }

        return false;
    }

    /**
     * Report on the type of this expression
     * @return the name of the type
     */
    public String getTypeName() { 
        return RANGE_KEYWORD;
    }

    /**
     *  Return a range object with the given endpoints and given
     *  step size, used for creating a range so that you don't have
     *  to worry about whether the step is given.
     *
     * @param first The initial value
     * @param last  The final value
     * @param step  The stepsize for the range expression, or null
     *              if stepsize is unspecified.
     * @param env   The environment (unused)
     */
    public static Expression createRange(final Expression first,
                                  final Expression last,
                                  final Expression step,
                                  final Environment env) {
       // A null step selects the two-child form, so getArgCount() tells later code whether a step
       // was given.
       if (step == null) {
           return new RangeExpression(first, last);
       } else {
           return new RangeExpression(first, last, step);
       }
    }

    /**
     *  Evaluate, by returning a range object evaluated in the current environment.
     */
    public Expression evaluate(final Environment env) throws ExpressionException {
       // Evaluating a range yields an enumerator object. Values are produced only when it is
       // enumerated.
       return resolveRange(env);
    }


    /** 
     * Implements Enumerator for quantities with an integer step size.
     */
    private static class IntegerRangeEnumerator extends TerminalExpression
                                implements EnumerableExpression, Enumerator {
        /**
         * start is advanced in place by nextMatch, so an instance runs through its range once.
         */
        private int start;
        private int end;
        private int step;
        private boolean positive;

        public static final String TYPE_NAME = "IntegerRangeEnumerator";

        public String getTypeName() { return TYPE_NAME;}

        public IntegerRangeEnumerator(int start, int end, int step) {
            this.start = start;
            this.end   = end;
            this.step  = step;
            // The direction is fixed here from the sign of the step. A range whose bounds run
            // against the step yields nothing: 5 to 1 step 1 returns null on the first call.
            this.positive = (step > 0);
        }

        /**
         *  We are our own enumerator.
         */
        public Enumerator enumerate(final Environment env) throws ExpressionException {
            return this;
        }
        

        /**
         *  Return the next number in the range.  Returns null if none left.
         *  The caller should not change the object returned.  Not synchronized.
         *  The enumerator must be released after completion by
         *  calling Enumerator.release().
         */
        public Expression nextMatch(final Environment env) throws ExpressionException {
            // The end is inclusive. 1 to 10 step 3 yields 1, 4, 7, 10, and 1 to 9 step 3 yields 1,
            // 4, 7. A zero step yields nothing.
            if (step == 0) return null;
            if (positive) {
                if (start > end) return null;
            } else {
                if (start < end) return null;
            }
            // The value is taken before advancing, so the first call returns the start itself.
            NumericExpression val = NumericExpression.fromInt(start);
            start += step;
            return val;
        }
        
        /**
         * Release resources associated with this enumerator.
         */
        public void release() {
        }


        /**
         *  Evaluate, which is not expected to happen, because an enumerator
         *  should be used in a context that expects an enumerating
         *  expression.
         */
        public Expression evaluate(final Environment env) {
            // This prints a warning and returns itself rather than throwing.
            System.out.println("Evaluating IntegerRangeEnumerator... this is probably unexpected.");
            System.out.println("IntegerRangeEnumerator should be used in a context that expects an enumerating expression.");
            return this;
        }

        public boolean isConstant() { return false; }


        /**
         *  Determine if this is equivalent to another expression.
         */
        public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty)
            {
                return this == other;
            }

    }



    /**
     * Implements enumerator for an arbitrary range of x to y
     */
    private static class RangeEnumerator extends TerminalExpression
                                implements EnumerableExpression, Enumerator {
        private Quantity2 start;
        private Quantity2 end;
        private Quantity2 step;
        private boolean   positive;

        public static final String TYPE_NAME = "RangeEnumerator";

        public String getTypeName() { return TYPE_NAME;}

        public RangeEnumerator(final Quantity2 start,
                               final Quantity2 end,
                               final Quantity2 step)
             throws NumericException, IntervalOverlapException  {
            // Quantities are advanced by reassigning start, so an instance runs through its range
            // once.
            this.start    = start;
            this.end      = end;
            this.step     = step;
            // The direction of enumeration follows the sign of the step.
            this.positive = UnitMath2.isPositive(step);
        }

        /**
         *  We are our own enumerator.
         */
        public Enumerator enumerate(final Environment env) throws ExpressionException {
            return this;
        }
        

        /**
         *  Return the next number in the range.  Returns null if none left.
         *  Not synchronized.
         *  The enumerator must be released after completion by
         *  calling Enumerator.release().
         */
        public Expression nextMatch(final Environment env) throws ExpressionException {
            try {

                // Check loop termination condition.
                if (positive) {
                    // The end is inclusive here too. A comparison between bounds of different
                    // dimensions throws ConformanceException.
                    if (UnitMath2.compare(start, end) > 0) 
                        // We've gone past the end of the range.
                        return null;
                } else {
                    // A zero step yields nothing.
                    if (!UnitMath2.isNegative(step) || UnitMath2.compare(start, end) < 0) 
                        // if we've gone past the beginning of the range.
                        return null;
                }

                // Another one!
                UnitValue val = UnitExpression.of(start);
                // The addition throws ConformanceException when the step's dimensions differ from
                // the start's.
                start = UnitMath2.add(start, step);
                return val;

            } catch (ConformanceException e) {
                // This decides which pair failed. If the endpoints themselves disagree, that is
                // reported. Otherwise the step is at fault, as with 1 m to 2 m and the default
                // dimensionless step.
                if (!UnitMath2.haveSameDimensions(start, end)) {
                    throw new UnitsMismatchException(
                   "Expressions at endpoints not conformal in range operator.", this);
                } else {
                    throw new UnitsMismatchException(
                   "Range operator endpoints are conformal, but require you to specify an conformal step.",
                    this);
                }
            } catch (NumericException e) {
                throw new ArgumentException(
                     "Expressions not valid in range operator: " + e, this);
            }  catch (IntervalOverlapException e) {
                throw new ArgumentException(
                     "Expressions not valid in range operator: " + e, this);
            }
        }
        
        public void release() {
            // Clears the state nextMatch reads, so release only after enumeration is finished.
            start = null;
            end = null;
            step = null;
        }

        /**
         *  Evaluate, which is not expected to happen, because an enumerator
         *  should be used in a context that expects an enumerating
         *  expression.
         */
        public Expression evaluate(final Environment env) {
            System.out.println("Evaluating RangeEnumerator... this is probably unexpected.");
            System.out.println("RangeEnumerator should be used in a context that expects an enumerating expression.");
            return this;
        }

        public boolean isConstant() { return false; }


        /**
         *  Determine if this is equivalent to another expression.
         */
        public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty)
            {
                return this == other;
            }
    }

    /**
     * Implements enumerator for an arbitrary enumeration of x to y
     * with a step (delta) of z
     */
    private static class DateRangeEnumerator extends TerminalExpression
                                implements EnumerableExpression, Enumerator {

        private JulianDate start;
        private RealValue endJulian;
        private Quantity2 step;
        private boolean   positive;

        public static final String TYPE_NAME = "DateRangeEnumerator";

        public String getTypeName() { return TYPE_NAME;}

        public DateRangeEnumerator(final JulianDate start1,
                                   final JulianDate end1,
                                   final Quantity2 step)
                throws NumericException, IntervalOverlapException {
            this.start = start1;
            // Only the Julian value of the end is kept, since it is used only for comparisons. The
            // start stays a date because stepping goes through DateMath.
            this.endJulian = end1.getJulian();
            this.step  = step;
            this.positive = UnitMath2.isPositive(step);
        }

        /**
         *  We are our own enumerator.
         */
        public Enumerator enumerate(final Environment env) throws ExpressionException {
            return this;
        }
        

        /**
         *  Return the next date in the range.  Returns null if none left.
         *  Not synchronized.
         *  The enumerator must be released after completion by
         *  calling Enumerator.release().
         */
        public Expression nextMatch(final Environment env) throws ExpressionException {
            try {

                // Check loop termination condition.
                if (positive) {
                    // Compared by Julian value, with an inclusive end.
                    if (NumericMath.compare(start.getJulian(), endJulian) > 0) 
                        // We've gone past the end of the range.
                        return null;
                } else {
                    // A zero step yields nothing.
                    if (!UnitMath2.isNegative(step) || NumericMath.compare(start.getJulian(), endJulian) < 0) 
                        // if we've gone past the beginning of the range.
                        return null;
                }

                // Another one!
                DateExpression val = new DateExpression(start);
                // The step is added with the environment's unit manager. A step that cannot be
                // added to a date surfaces below as ConformanceException.
                start = DateMath.addInterval(start, step, env.getUnitManager());
                return val;

            } catch (ConformanceException e) {
                throw new UnitsMismatchException(
                   "Expressions not conformal in range operator.", this);
            } catch (NumericException e) {
                throw new ArgumentException(
                     "Numeric error in range operator:\n " + e, this);
            }  catch (IntervalOverlapException e) {
                throw new ArgumentException(
                     "Invalid arguments to range operator:\n " + e, this);
            }
        }
        
        public void release() {
            start = null;
            endJulian = null;
            step = null;
        }

        /**
         *  Evaluate, which is not expected to happen, because an enumerator
         *  should be used in a context that expects an enumerating
         *  expression.
         */
        public Expression evaluate(final Environment env) {
            System.out.println("Evaluating DateRangeEnumerator... this is probably unexpected.");
            System.out.println("DateRangeEnumerator should be used in a context that expects an enumerating expression.");
            return this;
        }

        public boolean isConstant() { return false; }


        /**
         *  Determine if this is equivalent to another expression.
         */
        public boolean isEquivalent(final Expression other, final MatchContext c, 
                                final Environment env, final boolean ignoreUncertainty)
            {
                return this == other;
            }
    }
}
