package calrira.expr;

/**
 * An expression which represents an unknown symbol in Calrira.
 */
public class SymbolExpression extends TerminalExpression
    implements AssignableExpression, Validatable {

    private String name;
    /**
     * Null until a lookup returns a complete result. After that the value is returned without any
     * further lookup, in any environment.
     */
    private Expression cachedValue;

    /** The string symbol which identifies this expression type in Calrira code. */
    public static final String KEYWORD_SYMBOL = "Symbol";

    public SymbolExpression(String name) {
        this.name = name;
        cachedValue = null;
    }

    public String getName() {
        return name;
    }

    /**
     * Same as getName.
     */
    public String getSymbolName() {
        return getName();
    }

    public Expression evaluate(Environment env) throws ExpressionException {
        if (cachedValue != null)
            return cachedValue;
        else {
            Accumulator target = env.lookup(name, false);

            // An undefined name evaluates to the symbol itself.
            if (target == null)
                return this;

            if (target.isComplete()) {
                // If it's not time-dependent, put it in the cache.
                cachedValue = target.result();
            }            

            return target.result();
        }
    }

    /**
     * Turns true only after the first complete lookup.
     */
    public boolean isConstant() {
        // If it's not time-dependent, it gets put in the cache, and becomes
        // constant.
        return (cachedValue != null);
    }

    public void assign(Expression value, Environment env) throws AssignmentException {
        env.assign(name, value);
    }

    public boolean isEquivalent(Expression e, calrira.rule.MatchContext matchContext,
                                Environment env, boolean allowDifferentUnitNotation) {
        // Equivalence, equals and hashCode all depend on the name only, so they stay consistent.
        if (e instanceof SymbolExpression) {
            return name.equals(((SymbolExpression)e).getName());
        }
        return false;
    }

    public String getTypeName() {
        return KEYWORD_SYMBOL;
    }

    public void validate() {
        // Do nothing.
    }
   
    public int hashCode() {
        // XOR the name's hashcode with a constant so a symbol's hash differs
        // from its name's.
        return 0x79dad197 ^ name.hashCode();
    }
    
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o instanceof SymbolExpression)
            return name.equals(((SymbolExpression) o).name);
        else
            return false;
    }
}
