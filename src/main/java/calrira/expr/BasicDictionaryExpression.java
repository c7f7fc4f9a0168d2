/*
 * Stores a mutable dictionary value as a Hashtable from Validatable keys to Expression values and
 * exposes it to the language in several ways: direct get, put and containsKey calls, an Enumerator
 * that yields each entry as a two-element [key, value] array, a shared table of built-in methods
 * ("clear" and "containsKey"), and a lazily created object frame. Evaluating a dictionary returns
 * the same object, so every reference to it sees later changes. Copies come from getChild, which
 * runs the depth-limited copy constructor.
 */
package calrira.expr;

import java.util.Enumeration;
import java.util.Hashtable;
import calrira.function.FunctionTable;
import calrira.function.FunctionTable2;
import calrira.function.MethodFunction;
import calrira.function.NoArgMethod;
import calrira.rule.MatchContext;
import calrira.runtime.EmptyObjectContextFrame;
import calrira.runtime.ObjectValue;

/**
 *  A Calrira dictionary.
 *
 */

public class BasicDictionaryExpression extends TerminalExpression
    implements DictionaryExpression, EnumerableExpression, ObjectValue,
            ExpressionChildAccessor {
    /**
     * Keys are Validatable because get, put and containsKey accept only that type; Hashtable
     * rejects a null key or a null value with NullPointerException.
     */
    private Hashtable bindings;

    public BasicDictionaryExpression() {
        super();
        // Starts with room for 5 entries; Hashtable grows as needed.
        bindings = new Hashtable(5);
        bindingsView = null;
    }


    /**
     * Copies dict to the given depth: 0 clones the table so keys and values are shared, a positive
     * depth copies each child accessor with one less depth, and a negative depth is passed down
     * unchanged, copying without limit. Example: depth 1 rebuilds this table and asks each nested
     * dictionary for getChild(0), which only clones that dictionary's table.
     */
    public BasicDictionaryExpression(BasicDictionaryExpression dict,
                                     int depth) {
        super();
        bindingsView = null;

        if (depth == 0) {
            bindings = (Hashtable) dict.bindings.clone();
            return;
        }

        bindings = new Hashtable(dict.bindings.size());

        Enumeration keys = dict.bindings.keys();
        int newDepth;

        if (depth < 0) {
            newDepth = depth;
        } else {
            newDepth = depth - 1;
        }

        // Each key and value that implements ExpressionChildAccessor is replaced by its own copy;
        // any other key or value is shared with dict.
        while (keys.hasMoreElements()) {
            Validatable key = (Validatable) keys.nextElement();
            Expression val = (Expression) dict.bindings.get(key);

            if (val instanceof ExpressionChildAccessor) {
                val = ((ExpressionChildAccessor) val).getChild(newDepth);
            }

            if (key instanceof ExpressionChildAccessor) {
                key = (Validatable) ((ExpressionChildAccessor) key).getChild(newDepth);
            }

            bindings.put(key, val);
        }
    }

    /**
     *  Looks up the given key in this dictionary and returns its value.
     *  If the key is not present, returns "null".
     */

    public Expression get(calrira.expr.Validatable key) {
        // A null result always means the key is absent, since Hashtable cannot hold null values.
        return (Expression) bindings.get(key);
    }

    /**
     *  Sets the value of the given key in this dictionary to the given
     *  expression.
     */

    public void put(calrira.expr.Validatable key, Expression value) {
        // Replaces any existing value for an equal key; because evaluate returns this object,
        // every holder of the dictionary sees the change.
        bindings.put(key, value);
    }

    public boolean containsKey(calrira.expr.Validatable key) {
        return bindings.containsKey(key);
    }

    public Expression defaultValue() {
        // The default value enumerates the keys alone, each passed through IdentityMapper
        // unchanged.
        return new EnumerationExpression(bindings.keys(), IdentityMapper.INSTANCE);
    }

    public int size() {
        return bindings.size();
    }

    public Expression evaluate(Environment env) throws ExpressionException {
        // Don't try to evaluate anything.
        return this;
    }

    /**
     * Reported non-constant because put and clear can change the contents, so a CachingExpression
     * parent holding a dictionary never caches its value.
     */
    public boolean isConstant() {
        return false;
    }

    /**
     * Walks the key enumeration of bindings and looks up each value as its key is reached;
     * nextMatch returns null once the keys run out, which is the end signal that enumerating loops
     * test for.
     */
    private class DictionaryIterator implements Enumerator {
        private Enumeration entries;

        public DictionaryIterator() {
            entries = bindings.keys();
        }

        public Expression nextMatch(Environment env) throws ExpressionException {
            if (entries.hasMoreElements()) {
                Validatable key = (Validatable) entries.nextElement();
                // Each entry becomes a fresh two-element array, e.g. key a bound to 1 yields [a,
                // 1].
                NonTerminalExpression pair = new ArrayExpression(2);
                pair.addChild(key);
                pair.addChild((Expression) bindings.get(key));
                return pair;
            }
            return null;
        }

        /**
         * Drops the key enumeration; SetUtils calls release in a finally block once it stops
         * walking.
         */
        public void release() {
            entries = null;
        }
    }

    public Enumerator enumerate(Environment env) throws ExpressionException {
        return new DictionaryIterator();
    }

    /**
     * Every dictionary returns the same static table, so each method receives its target
     * dictionary as an argument instead of being bound to an instance.
     */
    public FunctionTable2 getScope(Environment env) {
        return builtinMethods;
    }

    private static class DictionaryBuiltins extends FunctionTable {
        DictionaryBuiltins() {
            super("BasicDictionaryExpression");

            // "clear" empties the table in place and returns the same dictionary, not a new one.
            registerFunction("clear",
                             new NoArgMethod(false) {
                                 protected Expression clearEntries(Environment env, BasicDictionaryExpression dict) {
                                     dict.bindings.clear();
                                     return dict;
                                 }

                                 protected Expression doMethod(Environment env, Object dict1) throws ExpressionException {
                                     return clearEntries(env, (BasicDictionaryExpression) dict1);
                                 }

                             });

            // "containsKey" receives the dictionary and the key; a key that is not Validatable
            // could never have been stored, so it raises ArgumentException rather than returning
            // false.
            registerFunction("containsKey",
                             new MethodFunction(false) {
                                 protected Expression checkContainsKey(Environment env, BasicDictionaryExpression dict,
                                                                       Expression key) throws ArgumentException {
                                     if (key instanceof Validatable) {
                                         return BooleanExpression.valueOf(dict.containsKey((Validatable) key));
                                     } else {
                                         throw new ArgumentException("containsKey: Dictionary can never contain value " +
                                                                     env.describe(key) +
                                                                     " because it's not a hashable expression.",
                                                                     key);
                                     }
                                 }

                                 protected Expression doMethod(Environment env, Expression dict1,
                                                               Expression dict2) throws ExpressionException {
                                     return checkContainsKey(env, (BasicDictionaryExpression) dict1, dict2);
                                 }

                             });
        }
    }

    /**
     * Built once when the class is initialized and shared by all instances.
     */
    private static final DictionaryBuiltins builtinMethods = new DictionaryBuiltins();

    /**
     * Deep-copy entry point; the copy constructor also calls it on nested keys and values.
     */
    public Expression getChild(int depth) {
        return new BasicDictionaryExpression(this, depth);
    }

    /**
     * Only the member name "dict" is reported; any other name gives false.
     */
    public boolean hasMember(String member) {
        return member.equals("dict");
    }

    /**
     *  Returns "true" only if the other expression is this same
     *  dictionary.
     */

    public boolean isEquivalent(Expression oth, MatchContext mc,
                                Environment env,
                                boolean ensureSameOrdering) {
        // Equivalence is identity only: two distinct dictionaries with the same entries are not
        // equivalent.
        if (this == oth)
            return true; // Trivially calculable.

        return false;
    }

    public String getTypeName() {
        return "dict";
    }

    // Externally accessed Frame to access object-contextual bindings, if
    // needed.  This is created lazily on the first request.
    private EmptyObjectContextFrame bindingsView;


    /**
     * Creates the frame on the first call and returns the same one afterward; a dictionary made by
     * the copy constructor starts with no frame of its own.
     */
    public VariableBindings getFrame(Environment env) {
        if (bindingsView == null) {
            bindingsView = new EmptyObjectContextFrame(this);
        }
        return bindingsView;
    }

}
