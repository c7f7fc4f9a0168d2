package calrira.expr;

/**
 * A dictionary: a mapping from keys to values.  Keys are Validatable, so
 * lookups rely on their equals() and hashCode().
 */
public interface DictionaryExpression extends Expression {

    /**
     * Returns the value stored under the key, or null if there is none.
     */
    public Expression get(Validatable key);

    /**
     * Stores a value under the key, replacing any value already there.
     */
    public void put(Validatable key, Expression value);
}
