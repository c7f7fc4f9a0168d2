package calrira.javabridge;

import calrira.expr.AssignmentException;
import calrira.expr.Accumulator;
import calrira.expr.ExpressionHolder;
import calrira.expr.Expression;
import calrira.expr.VariableBindings;
import calrira.runtime.SettableFrame;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This attaches to Java object and handles reflection to Java fields, caching
 * the field accesses on the fly.
 *
 */
public class JavaObjectFieldSource implements VariableBindings, SettableFrame {


    /**
     * Debugging flag.
     */
    private static final boolean debug = false;


    /**
     * The Java object represented by this frame.
     */
    private Object object;


    /**
     * The class field map used to convert fields back and forth.
     */
    private ClassFieldMap classFields;


    /**
     * The table of fields we've accessed.  Maps field name->JavaObjectSymbolDefinition
     */
    private Hashtable fieldCache;


    /**
     * An expression holder used to hold our 'this' expression.
     */
    private ExpressionHolder thisSymbol;



    /**
     * Create a new ObjectFieldSource wrapping a given object, with the
     * specified JavaObject parent as the "this" symbol.
     */
    public JavaObjectFieldSource(Object object, JavaObject owner) {
        // object must be non-null, because its class is read below to build the field map.
        this.object = object;
        this.thisSymbol = new ExpressionHolder(owner);

        // The cache is created lazily on the first successful lookup, so objects whose fields are
        // never touched allocate no table.
        this.fieldCache = null;

        classFields = ClassFieldMap.forClass( object.getClass());
    }


    /**
     * Get the symbol definition for a field, or null if it's not available.
     */
    public Accumulator defineBoolean(String name, boolean carefully)
    throws AssignmentException {

        // 'this' always resolves to the owning wrapper and is checked before any field lookup.
        if (name.equals("this"))
            return thisSymbol;

        // Simplest branch:  Search through the cached fields first.
        Object result = null;

        if (fieldCache != null) {
            JavaObjectSymbolDefinition def = (JavaObjectSymbolDefinition) fieldCache.get(name);
            if (def != null)
                return def;
        }
        // We haven't looked up this field before.  Get the Field map for the
        // class.
        Field f = classFields.getField(name);
        // Only public fields, inherited or declared, can be found. With carefully set a miss is an
        // error; otherwise null means the name is not bound here.
        if (f == null) {
            // We didn't find the field.
            if (carefully)
                throw new AssignmentException("JavaObjectFieldSource: Cannot create field " + name + " in object.", null);
            else
                return null;
        }

        // We found the field!
        JavaObjectSymbolDefinition def = new JavaObjectSymbolDefinition(object, f);

        // Cache it
        if (fieldCache == null)
            fieldCache = new Hashtable();

        // Only fields that were found are cached; a missing name is looked up again every time it
        // is asked for.
        fieldCache.put(name, def);

        return def;
    }

    public Accumulator defineValue(String symbol, Expression value)
    throws AssignmentException
    {
        // Simplest branch:  Search through the cached fields first.
        Object result = null;
        if (fieldCache != null) {
            JavaObjectSymbolDefinition def = (JavaObjectSymbolDefinition) fieldCache.get(symbol);
            if (def != null) {
                // Cached definitions are reused for assignment; any conversion or access failure
                // surfaces as an AssignmentException from accept.
                def.accept(value);
                return def;
            }
        }
        // We haven't looked up this field before.  Get the Field map for the
        // class.
        Field f = classFields.getField(symbol);
        if (f == null) {
            // We didn't find the field.
            throw new AssignmentException("JavaObjectFieldSource: Cannot set nonexistent field " + symbol + " in object.", null);
        } else {
            // We found the field!
            JavaObjectSymbolDefinition def = new JavaObjectSymbolDefinition(object, f);
            // Cache it
            if (fieldCache == null)
                fieldCache = new Hashtable();

            // Assigning before caching means a field whose first assignment throws is left out of
            // the cache.
            def.accept(value);
            fieldCache.put(symbol, def);
            return def;
        }
    }


    /**
     * Declaring new variables inside Java objects is not supported, so this
     * always throws an exception.
     */
    public Accumulator defineConstrained(String symbol, Vector constraints,
                                         Expression value) throws AssignmentException
    {
        throw new AssignmentException("JavaObjectFieldSource: cannot declare new variables in Java objects.  Field was " + symbol, null);
    }

    /**
     * This is not constant.
     */
    public boolean isConstant()
    {
        return false;
    }


    /**
     * This is always external.
     */
    public boolean isExternal()
    {
        return true;
    }


    /**
     * This is always local state to the instance, so this returns this frame.
     */
    public JavaObjectFieldSource self(int depth) {
        // The depth argument is ignored; every depth resolves to this same frame.
        return this;
    }

    /**
     * Does nothing; the "this" symbol is fixed when the frame is created.
     */
    public void setThis(Expression thisObject) {
        // Do nothing
    }

    /**
     * Returns this same frame rather than a copy.
     */
    public SettableFrame deepCopy(int reentrancyMonitor) {
        // Copies share this frame, so they share its field cache and the wrapped object.
        return self(reentrancyMonitor);
    }
}
