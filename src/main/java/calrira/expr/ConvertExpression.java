package calrira.expr;

import calrira.date.JulianDateFormatter;
import calrira.date.TimeZones;
import calrira.errors.ConformanceException;
import calrira.errors.NotAnIntegerException;
import calrira.function.NamedFunctionException;
import calrira.interval.DivideByZeroError;
import calrira.interval.NumericException;
import calrira.interval.RealInterval;
import calrira.units.Dimensionless;
import calrira.units.Quantity2;
import calrira.units.UnitMath;
import calrira.units.UnitMath2;
import java.util.TimeZone;

/**
 * A representation of a conversion between units in Calrira.  In source code,
 * this is represented as <CODE>-&gt;</CODE>, for example,
 * <CODE> meter -&gt; feet</CODE>.
 *
 * Children:
 *   1) The first expression (source). <BR>
 *   2) The expression this moves to.
 */
public class ConvertExpression extends CachingExpression implements Operator {
    /** The keyword identifying this expression type. */
    public static final String KEYWORD_CONVERT = "convert";

    /**
     * Constructs a new ConvertExpression.
     */
    public ConvertExpression(Expression expr1, Expression expr2) {
        // Child 0 is the value being converted and child 1 is the target. computeValue rejects any
        // other count.
        super(2);

        addChild(expr1);
        addChild(expr2);
    }


    /**
     * Returns formatted text, or null when the pair cannot be converted. Cases are tried in order:
     * array target for a unit value, unit target, date, array source, function by name, then bare
     * multiplication.
     */
    public static String convert(Expression leftArg, Expression rightArg,
                                 Environment env)
    throws NumericException, ExpressionException {
        StringBuffer sb = new StringBuffer();

        // Only the right side is evaluated here. leftArg arrives already evaluated, and the
        // unevaluated rightArg is kept for the symbol checks further down.
        Expression evalRightArg = rightArg.evaluate(env);
        String name = null;

        // If the right side is an array, try to convert to form like
        // meters -> [feet, inches]
        // which will convert the left side to a measure (e.g. 5 feet and 4 inches).

        if ((evalRightArg instanceof ArrayExpression2) && (leftArg instanceof UnitValue)) {
            // Mixed-unit split, e.g. 64 inches -> ["feet","inches"]: floor(64 in / 12 in) = 5, and
            // the remainder 64 - 5*12 = 4 inches passes to the next element.
            int count = evalRightArg.getArgCount();
            Quantity2 leftVal = ((UnitValue)leftArg).getUnit2();
            Quantity2 rem;
            boolean firstItemWasZero = false;


            // If the left side is an interval, convert each end and return
            // a new interval.
            if (leftVal.getNumber().isInterval()) {
                // Each bound is split separately, giving "[(lower parts), (upper parts)]".
                RealInterval interval = (RealInterval) leftVal.getNumber();
                return "[(" + convert(UnitExpression.of(calrira.units.Quantity.of(interval.getLowerBound(), leftVal.getUnit())),
                        evalRightArg, env) + "), (" +
                       convert(UnitExpression.of(calrira.units.Quantity.of(interval.getUpperBound(), leftVal.getUnit())),
                        evalRightArg, env) + ")]";
            }

            String subConvert = null;


            for (int i=0; i<count; i++) {
                Expression splitUnit = evalRightArg.getArg(i);
                String splitname = null;
                // A string element names the unit, and that text, not the unit's own name, is
                // appended after its count.
                if (splitUnit instanceof StringExpression) {
                    // Retain the exact string that names this unit so it
                    // doesn't get pluralized or so no prefixes will be added.
                    splitname = ((StringExpression) splitUnit).getValue();
                    Accumulator d = env.lookup(splitname, false);
                    // An unknown unit name aborts the whole conversion.
                    if (d == null) {
                        throw new ArgumentException("ConverterExpression: Error: unknown string \"" +
                            splitname + "\" in conversion.",
                                splitUnit);
                    }
                    splitUnit = d.result();
                }

                // A non-unit element makes the whole split return null, discarding any parts
                // already built.
                if (splitUnit instanceof UnitValue) {
                    Quantity2 splitVal = ((UnitValue) splitUnit).getUnit2();
                    try {
                        try {
                            // A first element whose value is integer zero prints nothing. It marks
                            // later zero counts as leading, so those are skipped and no comma is
                            // written before the first printed part.
                            if (i == 0 && (UnitMath2.toInt(splitVal) == 0)) {
                                // This is a special case -- if the first element
                                // equals zero, we don't want to display anything.
                                firstItemWasZero = true;
                                continue;
                            }
                        }
                        catch (NotAnIntegerException e) {
                            // ignored
                        }

                        // All but the last element take a whole-number count. The last takes
                        // whatever remains, which may be fractional.
                        if (i < count-1) {
                            // First find the integral part of leftVal measured in this as a unit
                            if (i > 0 && firstItemWasZero == false)
                                sb.append(", ");

                            Quantity2 lastRatio = UnitMath2.floor( UnitMath2.divide(leftVal, splitVal) );

                            // Subtract out the integral unit.
                            rem = UnitMath2.subtract(leftVal, UnitMath2.multiply(lastRatio, splitVal));
                            leftVal = rem;

                            if (firstItemWasZero) {
                                try {
                                    if (UnitMath2.toInt(lastRatio) == 0) {
                                        continue;  // don't print out a leading zero
                                    }
                                }
                                catch (NotAnIntegerException e) {
                                    // ignored
                                }
                            }
                            // From here on, every printed part gets a comma before it.
                            firstItemWasZero = false;

                            // and format
                            subConvert = env.format(UnitExpression.of(lastRatio));
                        } else {
                            // Check for zero-integer -- don't display trailing 0 anything.
                            try {
                                if (UnitMath2.toInt(splitVal) == 0) {
                                    return new String(sb);
                                }
                            }
                            catch (NotAnIntegerException e) {
                               // ignored
                            }

                            if (i > 0 && firstItemWasZero == false)
                                sb.append(", ");

                            // Recursing with a unit target formats the remainder in this last
                            // unit.
                            subConvert = convert(UnitExpression.of(leftVal), splitUnit, env);
                        }


                        if (splitname != null) {
                            // Append the exact name of the unit as it was given.
                            subConvert += " " + splitname;
                        }

                        sb.append(subConvert);
                    } catch (ConformanceException e) {
                        // Any piece not conformable with the source fails the whole split,
                        // reported against the unevaluated target.
                        throw new UnitsMismatchException("Arguments not conformal in conversion.",
                                                         rightArg);
                    }
                } else
                    return null;  // Array didn't contain units.
            }

            return new String(sb);
        }

        if (leftArg instanceof UnitValue) {

            // A string target is parsed and evaluated as an expression. Its text is kept to print
            // after the number.
            if (evalRightArg instanceof StringExpression) {
                name = ((StringExpression) evalRightArg).getValue();
                try {
                    Expression parsed = env.parse(name);
                    parsed = parsed.evaluate(env);
                    evalRightArg = parsed;
                }
                catch (ParseException pe) {
                    // Parse errors keep their own type. Anything else is wrapped with the text
                    // that failed to parse.
                    throw pe;
                }
                catch (Exception ex) {
                      throw new ArgumentException("ConverterExpression:  error in parsing string: " + name +
                                                ":\n " + ex, evalRightArg);
                }
            }

            if (evalRightArg instanceof UnitValue) {
                Expression result;

                try {
                    // A direct conversion is one whose product comes out dimensionless.
                    result = MultiplyExpression.multiplyOrFallback(
                            leftArg,
                            evalRightArg,
                            env).evaluate(env);
                }
                catch (DivideByZeroError e) {
                    throw new ArgumentException("Divide by zero",
                                                evalRightArg);
                }
                catch (ConformanceException e) {
                    throw new UnitsMismatchException(
                            "Conformance exception: " + e,
                            evalRightArg);
                }
                catch (ExpressionException2 e) {
                    // Other evaluation failures at this step are reported as division by zero.
                    throw new UnitsMismatchException(
                            "Conversion would require dividing by zero: ",
                            evalRightArg);
                }

                if (result instanceof UnitValue) {
                    Quantity2 conversion = ((UnitValue)result).getUnit2();

                    if (UnitMath2.isDimensionless(conversion)) {
                        // We have a successful direct conversion

                        sb.append(env.format(result));
                        if (name != null)
                            sb.append(" " + name);

                        return new String(sb);
                    } else {
                        // The result did not give a dimensionless conversion.
                        // Try to see if it had the wrong sense of multiplication
                        // or division.

                        try {
                            // Retry with the reciprocal of the left side. A dimensionless result
                            // is returned with a warning line first.
                            result = MultiplyExpression.multiplyOrFallback(
                                        PowerExpression.reciprocal(leftArg, env),
                                        evalRightArg,
                                        env).evaluate(env);

                            if (UnitMath2.isDimensionless(((UnitValue)result).getUnit2())) {
                                sb.append(" Warning: reciprocal conversion\n");
                                sb.append(env.format(result));
                                if (name != null)
                                    sb.append(" " + name);

                                return new String(sb);
                            }
                        }
                        catch (ConformanceException e) {
                            throw new UnitsMismatchException(
                                    "Conformance error: " + e,
                                    evalRightArg);
                        }
                        catch (ArgumentException e) {
                            // Ignored; the conformance message and suggestions
                            // are still printed below.
                        }
                        catch (DivideByZeroError e) {
                            // Ignored; the conformance message and suggestions
                            // are still printed below.
                        }
                        catch (ExpressionException2 ee) {
                            // Ignored; the conformance message and suggestions
                            // are still printed below.
                        }


                        // Reached when neither product is dimensionless. The report stays in sb,
                        // so the method later returns it as text rather than null.
                        sb.append(" Conformance error\n");

                        Quantity2 leftUnit = ((UnitValue) leftArg).getUnit2();
                        sb.append("   Left side is: " + UnitMath2.format(leftUnit, env.getUnitFormat()));
                        String leftUnitName = env.getUnitRegistry().nameOf(leftUnit.getUnit());
                        if (leftUnitName != null)
                            sb.append(" (" + leftUnitName + ")\n");
                        else
                            sb.append(" (unknown unit type)\n");

                        Quantity2 rightUnit = ((UnitValue) evalRightArg).getUnit2();
                        sb.append("  Right side is: " + UnitMath2.format(rightUnit, env.getUnitFormat()));
                        String rightUnitName = env.getUnitRegistry().nameOf(rightUnit.getUnit());
                        if (rightUnitName != null)
                            sb.append(" (" + rightUnitName + ")\n");
                        else
                            sb.append(" (unknown unit type)\n");

                        // Suggestions are based on the dimensions of the failed product.
                        String suggestions = buildSuggestions(env, conversion);
                        if (suggestions != null)
                            sb.append(suggestions);
                    }
                }
            }
        }

        // Handle date conversion
        if (leftArg instanceof DateValueExpression) {
            JulianDateFormatter dateFormatter = null;

            TimeZone zone = null;
            // Accepted targets are a formatter provider, a formatter name string, a two-item
            // [formatter, "zone name"] array, or an unevaluated symbol naming a formatter.
            if (evalRightArg instanceof DateFormatterProvider)
                dateFormatter = ((DateFormatterProvider)evalRightArg).getDateFormatter();
            else
            if (evalRightArg instanceof StringExpression) {
                dateFormatter =
                    env.getDateFormatters().findUnit( ((StringExpression)evalRightArg).getValue());
            } else
            if (evalRightArg instanceof ArrayExpression2 && evalRightArg.getArgCount() == 2) {
               Expression ex = evalRightArg.getArg(0);
               if (ex instanceof DateFormatterProvider) {
                   dateFormatter = ((DateFormatterProvider)ex).getDateFormatter();

                   ex = evalRightArg.getArg(1);
                   if (ex instanceof StringExpression) {
                       zone = TimeZones.find(((StringExpression)ex).getValue());
                       // An unknown zone prints a warning and drops the formatter, so the date
                       // falls through to the later cases.
                       if (zone == null) {
                            env.printMessage("Warning: Converting time " + env.format(leftArg) +
                                             " failed.  No timezone named '" +
                                             env.format(ex) + "' found.");
                            dateFormatter = null;
                       }
                   } else {
                        // Second subterm of date conversion was not
                        // a string.
                        dateFormatter = null;
                   }
               } else // first subterm was not a DateFormatterProvider
                   dateFormatter = null;
            }
            else
            if (rightArg instanceof SymbolExpression) {
                // The unevaluated right side may be an unknown symbol
                // (e.g. date -> unknown_symbol).
                String symbolName = ((SymbolExpression)rightArg).getName();
                dateFormatter = env.getDateFormatters().findUnit(symbolName);
            }

            if (dateFormatter != null) {
                // zone stays null unless the array form supplied one.
                return dateFormatter.format(((DateValueExpression)leftArg).getDate(),
                                            zone, env);
            }
        }

        // Convert array to series of conversions, i.e.
        // [1 meter, 2 seconds] -> feet  ==>  [3.28083989501312 feet, 2 seconds]

        if (leftArg instanceof ArrayExpression2) {
            // Each item is converted on its own. A failed item is printed as is, so one bad item
            // never fails the whole list.
            ArrayExpression2 arr = (ArrayExpression2) leftArg;
            int count = arr.getArgCount();

            sb.append("[");

            for (int k=0; k<count; k++) {
                if (k>0)
                    sb.append(", \n ");

                String subConvert = null;

                Expression splitUnit = arr.getArg(k);
                boolean foundUnit = false;
                // A string item naming a known unit is output as "name = result".
                if (splitUnit instanceof StringExpression) {
                    // Retain the exact string that names this unit so it
                    // doesn't get pluralized or so no prefixes will be added.
                    String leftName = ((StringExpression) splitUnit).getValue();

                    Quantity2 splu = env.getUnitManager().getUnit(leftName);
                    if (splu != null) {
                        subConvert = convert(UnitExpression.of(splu), evalRightArg, env);
                        if (subConvert == null) // A subterm could not be converted, so just output the item.
                            sb.append(leftName);
                        else {
                            sb.append(leftName + " = " + subConvert);
                        }
                        foundUnit = true;
                    }
                }

                // If not a named unit, try to compute each item in the list (and hope it's a unit)
                if (foundUnit == false) {
                    subConvert = convert(arr.getArg(k), evalRightArg, env);
                    if (subConvert == null) // A subterm could not be converted, so just output the item.
                        sb.append(env.format(arr.getArg(k)));
                    else
                        sb.append(subConvert);
                }
            }
            sb.append("]");
            return new String(sb);
        }

        // Check to see if we're trying to move to a functional conversion.
        // If so, call it with the left argument as an input and evaluate it
        // to obtain the result.

        String evalFunctionName = null;

        // The evaluated symbol wins. Otherwise the unevaluated right side is tried, which covers a
        // symbol bound to some other value.
        if (evalRightArg instanceof SymbolExpression) {
            evalFunctionName = ((SymbolExpression)evalRightArg).getName();
        } else if (rightArg instanceof SymbolExpression) {
            evalFunctionName = ((SymbolExpression)rightArg).getName();
        }

        if (evalFunctionName != null) {
            // The function receives the left value as its only argument.
            ArrayExpression ae = new ArrayExpression(1);
            ae.addChild(leftArg);

            try {
                Expression result =
                    env.getFunctions().invoke(evalFunctionName, env, ae, null, true, null);

                return env.format(result);
            } catch (NamedFunctionException e) {
                // Function not found; fall through to other conversions.
            }
            catch (ReturnOutsideFunctionException e) {
                // A return inside the called function arrives as this exception, carrying the
                // returned value.
                return env.format(e.getTarget());
            }
            catch (ExpressionException e) {
                // Report the failed call, then continue with the other
                // conversions.
                env.printMessage("Warning: Tried to call " + evalFunctionName +
                                 "[] but it didn't work.");
                env.printMessage(e.toString());
            }
        }


        // Return if we've created the printed output, so we don't try to
        // print out symbols as an error.
        if (sb.length() > 0) {
            // Output built by an earlier branch, such as a conformance report, is returned instead
            // of trying the fallback.
            return new String(sb);
        }

        if ((evalRightArg instanceof SymbolExpression) && !env.isSilent())
                env.printMessage("Unknown symbol \"" +
                ((SymbolExpression)evalRightArg).getName() + "\"");


        // Try to compute the conversion, even if both sides are symbolic.

        try {

            // Last resort: only a unitless product is accepted, and anything else returns null.
            Expression result = MultiplyExpression.multiplyOrFallback(leftArg, evalRightArg, env);
            result = result.evaluate(env);

            if (UnitExpressionHelper.isUnitless(result)) {
                String formattedVal = env.format(result);
                return formattedVal;
            } else {
                return null;
            }
        } catch (ConformanceException e) {
            return null;
        }

    }

    // Builds the message that the user sees when they attempt a conversion
    // that is invalid (units mismatch).  It suggests some things they might
    // try to fix the problem and how to list known units which have the
    // same dimensions.
    private static String buildSuggestions(Environment env,
                                           Quantity2 conversion) {
        StringBuffer sb = new StringBuffer();
        StringBuffer otherMessage = new StringBuffer();


        String name;
        // Each check names a unit that cancels the failed product's dimensions D: multiply by 1/D,
        // by X^2 where X has 1/D^(1/2), or by X^(1/2) where X has 1/D^2. The divide checks mirror
        // these with D. E.g. for D = m^2, "divide by X^2" uses X with dimension m.
        name = env.getUnitRegistry().nameOf(UnitMath.divide(
                Dimensionless.UNITLESS, conversion.getUnit()));
        appendSuggestion(name, "multiply", "", sb, otherMessage);

        name = env.getUnitRegistry().nameOf(UnitMath.divide(
                Dimensionless.UNITLESS, UnitMath.powerRational(conversion.getUnit(), 1, 2)));
        appendSuggestion(name, "multiply", "^2", sb, otherMessage);

        name = env.getUnitRegistry().nameOf(UnitMath.divide(
                Dimensionless.UNITLESS, UnitMath.power(conversion.getUnit(), 2)));
        appendSuggestion(name, "multiply", "^(1/2)", sb, otherMessage);

        name = env.getUnitRegistry().nameOf(conversion.getUnit());
        appendSuggestion(name, "divide", "", sb, otherMessage);

        name = env.getUnitRegistry().nameOf(UnitMath.powerRational(conversion.getUnit(), 1, 2));
        appendSuggestion(name, "divide", "^2", sb, otherMessage);

        name = env.getUnitRegistry().nameOf(UnitMath.power(conversion.getUnit(), 2));
        appendSuggestion(name, "divide", "^(1/2)", sb, otherMessage);


        // The help hint is added only when at least one name was found.
        if (otherMessage.length() != 0) {
            otherMessage.append("\n                   to list known units with these dimensions.");
            sb.append(otherMessage);
        }

        // Null when the registry names none of the candidates.
        if (sb.length() != 0)
            return new String(sb);
        else
            return null;
    }

    private static void appendSuggestion(String name, String type,
                                         String suffix,
                                         StringBuffer sb,
                                         StringBuffer otherMessage) {
        // Unnamed dimensions add nothing to either buffer.
        if (name != null) {
            // The first suggestion gets the header, and later ones get an "or" line.
            if (sb.length() != 0)
                sb.append("              or ");
            else
                sb.append("     Suggestion: ");

            sb.append(type + " left side by " + name + suffix + "\n");

            if (otherMessage.length() == 0)
                otherMessage.append("\n For help, type: ");
            else
                otherMessage.append("\n                   or\n                 ");

           otherMessage.append( "units[" + name + "]");
        }
    }


    protected Expression computeValue(Environment env) throws ExpressionException {
        if (getArgCount() != 2)
            throw new ArgumentException("ConverterExpression requires exactly two arguments.",
                this);

        Expression leftArg;
        Expression rightArg;

        // Compute the left subexpression (assuming we don't choke on undefined
        // variables, etc.

        try {
            // Only the left child is evaluated here. convert evaluates the right side itself.
            leftArg = getArg(0).evaluate(env);
            rightArg = getArg(1);
        } catch (ExpressionFailure ef) {
            // An evaluation failure is printed, and the conversion stays unevaluated.
            env.printMessage(ef.toString());
            return this;
        }

        try {
            String resultStr = convert(leftArg, rightArg, env );

            if (resultStr == null) {
                // A null result yields an unevaluated conversion in silent mode, otherwise a
                // message string. Either way the target is evaluated again here.
                if (env.isSilent()) {
                    return new ConvertExpression(leftArg, rightArg.evaluate(env));
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Unconvertable expression:\n  " +
                          env.format(new ConvertExpression(leftArg,
                            rightArg.evaluate(env)), true));
                    return new StringExpression(new String(sb));
                }
            } else
              return new StringExpression(resultStr);
        } catch (NumericException ne) {
             // Numeric errors are rethrown as ExpressionException2 against this node.
             throw new ExpressionException2(ne.toString(), this);
        }

    }

    /**
     * Return the mathematical symbol for ConvertExpression.
     */
    public String getSymbol() {
        return " -> ";
    }

    /**
     * Return the precedence for ConvertExpression.
     */
    public int getPrecedence() {
        return Operator.PRECEDENCE_50;
    }

    /**
     * Return the associativity for ConvertExpression.
     */
    public int getAssociativity() {
        // Left-associative, per the Operator convention.
        return -1;
    }

    public boolean isEquivalent(Expression e, calrira.rule.MatchContext matchContext,
                                Environment env, boolean allowDifferentUnitNotation) {
        if (this == e)
            return true;

        if (e instanceof ConvertExpression) {
            // Equivalent when both children match, unlike the loops' identity check.
            return childrenEqual(e, matchContext, env, allowDifferentUnitNotation);
        }
        return false;
    }

    public String getTypeName() {
        return KEYWORD_CONVERT;
    }
}
