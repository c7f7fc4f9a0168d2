/*
 * Defines a fixed set of logical and bitwise operator singletons. Each carries its name,
 * formatting symbol, type code, arity, associativity flag, precedence and associativity. Every
 * constructor call registers the instance in a static name table, which forName and
 * getAllOperators read. Once the class is initialized, forName sees all seven operators.
 */
package calrira.expr;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The logical operators of BooleanAlgebraExpression.  Each operator is a
 * singleton, so operators may be compared with ==.
 */
public class LogicalOperator {

    /** The operators by name. */
    private static Hashtable operatorsByName = new Hashtable();

    /**
     * These constants must stay below operatorsByName. Static fields initialize in text order, and
     * the constructor would otherwise call put on a null table. An arity of -1 lets and, or and
     * xor take any number of arguments.
     */
    public static final LogicalOperator AND =
        new LogicalOperator("and", " && ", BooleanAlgebraExpression.AND, -1, true, Operator.PRECEDENCE_100, -1);
    public static final LogicalOperator OR =
        new LogicalOperator("or", " || ", BooleanAlgebraExpression.OR, -1, true, Operator.PRECEDENCE_100, -1);
    public static final LogicalOperator XOR =
        new LogicalOperator("xor", " xor ", BooleanAlgebraExpression.XOR, -1, true, Operator.PRECEDENCE_100, -1);
    /** A prefix operator with one argument. */
    public static final LogicalOperator NOT =
        new LogicalOperator("not", "!", BooleanAlgebraExpression.NOT, 1, false, Operator.PRECEDENCE_1000, 1);

    /**
     * The bitwise operators have type codes that BooleanAlgebraExpression does not
     * evaluate.
     */
    public static final LogicalOperator BITWISE_AND =
        new LogicalOperator("bitand", " & ", 8, 2, true, Operator.PRECEDENCE_200, -1);
    /**
     * The bitwise operators have an arity of exactly 2. Unlike and, or and xor, nested uses are
     * not merged into one.
     */
    public static final LogicalOperator BITWISE_OR =
        new LogicalOperator("bitor", " | ", 9, 2, true, Operator.PRECEDENCE_200, -1);
    public static final LogicalOperator BITWISE_XOR =
        new LogicalOperator("bitxor", " ^^ ", 10, 2, true, Operator.PRECEDENCE_200, -1);

    private String name;
    private String symbol;
    private int type;
    private int arity;
    private boolean associative;
    private int precedence;
    private int associativity;

    /**
     * Private, so only the constants above exist. A second operator with an existing name would
     * replace the earlier entry in the table.
     */
    private LogicalOperator(String name, String symbol, int type, int arity,
                            boolean associative, int precedence, int associativity) {
        this.name = name;
        this.symbol = symbol;
        this.type = type;
        this.arity = arity;
        this.associative = associative;
        this.precedence = precedence;
        this.associativity = associativity;
        operatorsByName.put(name, this);
    }

    /**
     * Returns the operator with the given name, or null.
     */
    public static LogicalOperator forName(String name) {
        // The lookup is an exact, case-sensitive key match, and an unknown name gives null. A null
        // name makes Hashtable throw NullPointerException.
        return (LogicalOperator) operatorsByName.get(name);
    }

    /**
     * Returns the names of all operators.
     */
    public static Enumeration getAllOperators() {
        // The names come in Hashtable order, not in declaration order.
        return operatorsByName.keys();
    }

    public String getName() {
        return name;
    }

    /** The symbol used when formatting. */
    public String getSymbol() {
        return symbol;
    }

    /**
     * The number of arguments; negative means any number, and nested uses
     * of the same operator may be flattened into one.
     */
    public int getArity() {
        return arity;
    }

    /** Whether the order of the arguments does not matter. */
    public boolean isAssociative() {
        return associative;
    }

    /** The type code: BooleanAlgebraExpression.AND, OR, XOR or NOT. */
    public int getType() {
        return type;
    }

    /** The precedence used for formatting. */
    public int getPrecedence() {
        return precedence;
    }

    /** The associativity: -1 left, 1 right (a prefix operator). */
    public int getAssociativity() {
        return associativity;
    }

    /**
     * Returns the name, for example "and", not the formatting symbol " && ".
     */
    public String toString() {
        return name;
    }
}
