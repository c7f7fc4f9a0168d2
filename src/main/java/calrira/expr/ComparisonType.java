package calrira.expr;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Represents the type of comparison made (for example, equal, less than,
 *  greater than, etc.)
 *
 *  Instances of this class are registered in a global table of
 *  string->ComparisonType mappings.
 *
 */

public class ComparisonType {

    /**
     *  A hashtable that contains mappings from ComparisonType symbol
     *  strings to actual ComparisonType instances.
     */
    private static final Hashtable registry = new Hashtable();


    /**
     *  The ComparisonType object for the "==" operator.
     */
    public static final ComparisonType EQUAL =
        new ComparisonType(false, true, false, "==");

    /**
     *  The ComparisonType object for the "!=" operator.
     */
    public static final ComparisonType NOT_EQUAL =
        new ComparisonType(true, false, true, "!=");

    /**
     *  The ComparisonType object for the ">" operator.
     */
    public static final ComparisonType GREATER =
        new ComparisonType(false, false, true, ">");

    /**
     *  The ComparisonType object for the ">=" operator.
     */
    public static final ComparisonType GREATER_EQUAL =
        new ComparisonType(false, true, true, ">=");

    /**
     *  The ComparisonType object for the "<" operator.
     */
    public static final ComparisonType LESS =
        new ComparisonType(true, false, false, "<");

    /**
     *  The ComparisonType object for the "<=" operator.
     */
    public static final ComparisonType LESS_EQUAL =
        new ComparisonType(true, true, false, "<=");

    /**
     *  The ComparisonType object for "CEQ".  Like EQUAL, but returns
     *  "false" when comparing overlapping intervals.
     */
    public static final ComparisonType CONVERSION_EQUAL =
        new ComparisonType(false, true, false, "CEQ",
                           true, false);

    /**
     *  The ComparisonType object for "CNE".  Like NOT_EQUAL, but returns
     *  "false" when comparing overlapping intervals.
     */
    public static final ComparisonType CONVERSION_NOT_EQUAL =
        new ComparisonType(true, false, true, "CNE",
                           true, false);

    /**
     *  The ComparisonType object for "CGT".  Like GREATER, but returns
     *  "false" when comparing overlapping intervals.
     */
    public static final ComparisonType CONVERSION_GREATER =
        new ComparisonType(false, false, true, "CGT",
                           true, false);

    /**
     *  The ComparisonType object for "CGE".  Like GREATER_EQUAL, but
     *  returns "false" when comparing overlapping intervals.
     */
    public static final ComparisonType CONVERSION_GREATER_EQUAL =
        new ComparisonType(false, true, true, "CGE",
                           true, false);

    /**
     *  The ComparisonType object for "CLT".  Like LESS, but returns
     *  "false" when comparing overlapping intervals.
     */
    public static final ComparisonType CONVERSION_LESS =
        new ComparisonType(true, false, false, "CLT",
                           true, false);

    /**
     *  The ComparisonType object for "CLE".  Like LESS_EQUAL, but
     *  returns "false" when comparing overlapping intervals.
     */
    public static final ComparisonType CONVERSION_LESS_EQUAL =
        new ComparisonType(true, true, false, "CLE",
                           true, false);

    // ********  Primitive comparisons  *********
    // These return "true" when comparing overlapping intervals.

    /**
     *  The ComparisonType object for primitive tests with ==.
     */
    public static final ComparisonType PRIMITIVE_EQUAL =
        new ComparisonType(false, true, false, "PEQ",
                           true, true);

    /**
     *  The ComparisonType object for the primitive test !=
     */
    public static final ComparisonType PRIMITIVE_NOT_EQUAL =
        new ComparisonType(true, false, true, "PNE",
                           true, true);

    /**
     *  The ComparisonType object for primitive tests with >.
     */
    public static final ComparisonType PRIMITIVE_GREATER =
        new ComparisonType(false, false, true, "PGT",
                           true, true);

    /**
     *  The ComparisonType object for primitive tests with >=.
     */
    public static final ComparisonType PRIMITIVE_GREATER_EQUAL =
        new ComparisonType(false, true, true, "PGE",
                           true, true);

    /**
     *  The ComparisonType object for primitive tests with <.
     */
    public static final ComparisonType PRIMITIVE_LESS =
        new ComparisonType(true, false, false, "PLT",
                           true, true);

    /**
     *  The ComparisonType object for primitive tests with <=.
     */
    public static final ComparisonType PRIMITIVE_LESS_EQUAL =
        new ComparisonType(true, true, false, "PLE",
                           true, true);


    /**
     *  The value to be returned if the first argument in this comparison
     *  is less than the second.  (Comparison result -1.)
     */
    private boolean resultForLess;

    /**
     *  The value to be returned if the first argument in this comparison
     *  is equal to the second.  (Comparison result 0.)
     */
    private boolean resultForEqual;

    /**
     *  The value to be returned if the first argument in this comparison
     *  is greater than the second.  (Comparison result 1.)
     */
    private boolean resultForGreater;

    /**
     *  Whether this operator can handle comparisons between intervals where
     *  the two intervals overlap.
     */
    private boolean handlesOverlap;

    /**
     *  If handlesOverlap is true, the result to be returned if the
     *  operator is used to compare overlapping intervals.
     */
    private boolean overlapResult;

    /**
     *  The symbol corresponding to this ComparisonType, for example "==".
     */
    private String symbol;

    /**
     *  Fully initializes a ComparisonType with the given values.
     *
     *  @param less whether the operator should return "true" if the first
     *    argument is less than the second argument.
     *  @param equal whether the operator should return "true" if the first
     *    argument is equal to the second argument.
     *  @param greater whether the operator should return "true" if the first
     *    argument is greater than the second argument.
     *  @param symbol the string symbol (for example, "==") corresponding
     *    to this operator.
     */
    private ComparisonType(boolean less, boolean equal, boolean greater,
                           String symbol) {
        // By default an operator throws when the operands are overlapping intervals.
        this(less, equal, greater, symbol, false, false);
    }

    /**
     *  Fully initializes a ComparisonType with the given values.
     *
     *  @param less whether the operator should return "true" if the first
     *    argument is less than the second argument.
     *  @param equal whether the operator should return "true" if the first
     *    argument is equal to the second argument.
     *  @param greater whether the operator should return "true" if the first
     *    argument is greater than the second argument.
     *  @param symbol the string symbol (for example, "==") corresponding
     *    to this operator.
     *  @param overlaps whether this operator handles comparisons on
     *    intervals where the two intervals overlap.
     *  @param overlapResult if overlaps is "true", whether to return
     *    "true" if the two intervals overlap.
     */
    private ComparisonType(boolean less, boolean equal, boolean greater,
                           String symbol, boolean overlaps,
                           boolean overlapResult) {
        // Each three-way outcome maps to one boolean. For example, "<=" is true for -1 and 0 and
        // false for 1.
        resultForLess = less;
        resultForEqual = equal;
        resultForGreater = greater;
        this.symbol = symbol;
        this.handlesOverlap = overlaps;
        this.overlapResult = overlapResult;

        // Since we've fully initialized this instance, let's register it.
        registry.put(symbol, this);
    }

    /**
     *  Returns the result that should be returned if a three-way comparison
     *  returns the given value.
     *
     *  @param val a result value, one of -1, 0, or 1.
     *
     *  @return the boolean result that this ComparisonType dictates should
     *    be returned.
     */
    public boolean resultFor(int val) {
        // Only -1, 0 and 1 are valid. Callers must normalize larger compareTo results first.
        switch (val) {
            case -1:
                return resultForLess;
            case 0:
                return resultForEqual;
            case 1:
                return resultForGreater;
            default:
                // Any other value is reported on standard output and yields false.
                System.out.println("ComparisonType: bad constant " + val);
                return false;
        }
    }

    /**
     *  Returns the comparison symbol, for example "==" that was used to
     *  construct this instance.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     *  Returns whether this comparison type handles comparisons between
     *  intervals where the two intervals overlap.
     */
    public boolean handlesOverlap() {
        // When this is false, comparing overlapping intervals raises an error instead of returning
        // a value.
        return handlesOverlap;
    }

    /**
     *  If handlesOverlap() returns "true", this method returns whether
     *  this comparison type returns "true" or "false" if the
     *  two intervals compared overlap.
     */
    public boolean getOverlapResult() {
        return overlapResult;
    }

    /**
     *  Retrieves the instances for the given symbol string.
     *
     *  @param symbol the symbol for which a ComparisonType instance will
     *    be returned.
     *
     *  @return the ComparisonType constant registered for this symbol or
     *    null if no ComparisonType for the given symbol exists.
     */
    public static ComparisonType fromSymbol(String symbol) {
        // The lookup is exact, so an unregistered symbol returns null.
        return (ComparisonType) registry.get(symbol);
    }

    /**
     * Retrieves an enumeration of all the operator symbols used in comparison
     * operators.
     */
    public static Enumeration symbols() {
        // Keys come from a Hashtable, so the order of symbols is unspecified.
        return registry.keys();
    }
}
