package calrira.runtime;

import calrira.expr.Accumulator;
import calrira.expr.Environment;
import calrira.expr.ExpressionContext;
import calrira.expr.ExpressionException;
import calrira.expr.ExpressionHolder;
import calrira.expr.ExpressionList;
import calrira.expr.Expression;
import calrira.expr.VariableDeclaration;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes the fixed-position instance fields of a Calrira class and
 * builds the field values for new objects of that class.
 */
public class FieldLayout
{
    /**
     * A table of all the field names and their corresponding indices.
     */
    private Hashtable indexByName;

    /**
     * An ordered list of declarations for all of our member variables.
     */
    private Vector declarations;

    /**
     * True if this field has been initialized (if the constraints on
     * our field items have all been evaluated to concrete form),
     * false otherwise.
     */
    private boolean initialized;

    /**
     * An ordered list of the evaluated constraints on each of the member
     * fields, or null for any field with no constraints.  This is only
     * set once this layout has been initialized.
     */
    private Vector initializers;

    /**
     * True once the initializers have all been evaluated and stored.
     */
    private volatile boolean ready;

    /**
     * The index literal for the "this" frame.
     */
    private static final Integer THIS_INDEX = new Integer(0);

    /**
     * Construct a layout for the specified field declarations.
     */
    public FieldLayout(Vector declarations)
    {
        // The vector is stored by reference, and indexByName is built only here. Both must
        // describe the same declarations for indexOf and buildValues to agree.
        this.declarations = declarations;
        initialized = false;
        initializers = null;

        int i;
        int numDeclarations = declarations.size();

        // Build the table of field name to index.  Index 0 is reserved
        // for "this"; declared fields start at 1.
        indexByName = new Hashtable();
        indexByName.put("this", THIS_INDEX);
        for (i = 0; i < numDeclarations; i++)
        {
            VariableDeclaration decl;
            decl = (VariableDeclaration) declarations.elementAt(i);
            // For declarations [a, b], the indices are this=0, a=1, b=2. If two declarations share
            // a name, the later one overwrites the earlier index here, but both still get a slot
            // in buildValues.
            indexByName.put(decl.getVariableName(), new Integer(i + 1));
        }

    }

    /**
     * Get the index of the field with the specified name.
     *
     * @param name  The name of the field to get the index of.
     * @return The index of the field with the given name, or -1 if it
     *   cannot be found.
     */
    public int indexOf(String name)
    {   Integer index = (Integer) indexByName.get(name);
        if (index == null)
            return -1;
        else return index.intValue();
    }

    /**
     * This returns an array of field values, indexed in the order of
     * assigned indices, to build an object with this layout.  This may
     * return "null" to indicate that it does not have any values.
     *
     * If this has not been initialized, it will initialize it.
     */
    public Accumulator[] buildValues(Environment env)
        throws ExpressionException
    {   if (!ready)
        {   synchronized (this)
            {   if (!initialized)
                    initialize(env);
            }
        }

        // Slot 0 is reserved for "this" and left null; declared fields
        // follow from index 1.
        int numDeclarations = declarations.size();

        // With no declared fields this returns null, not a one-element array. Initialization has
        // still run by this point.
        if (numDeclarations == 0)
            return null;

        // The array is one longer than the declaration count to hold the "this" slot; two
        // declarations give an array of length 3.
        Accumulator[] values = new Accumulator[numDeclarations + 1];
        values[0] = null;
        for (int i = 0; i < numDeclarations; i++) {
            VariableDeclaration decl;
            decl = (VariableDeclaration) declarations.elementAt(i);
            Vector constraints = (Vector) initializers.elementAt(i);
            // The initial value is requested from the declaration on every call. The constraints
            // were evaluated once in initialize and are shared by every object built from this
            // layout.
            Expression initialValue = decl.initialValue(env);

            // A null entry means the field has no constraints, matching how initialize records a
            // null or empty constraint list.
            if (constraints == null) {
                values[i + 1] = new ExpressionHolder(initialValue);
            }
            else {
                values[i + 1] = new ExpressionList(constraints, initialValue);
            }
        }

        return values;
    }

    /**
     * Evaluates the constraints on this layout's fields.  This is done
     * only once; later calls do nothing.
     */
    private void initialize(Environment env)
        throws ExpressionException {
        // This repeats the check made in buildValues because the lock is reentrant: a constraint
        // whose evaluation reaches back into this layout on the same thread arrives here and
        // returns at once.
        synchronized (this) {
            if (initialized)
                return;

            // The flag is set before any constraint is evaluated. If an evaluation throws, it is
            // cleared so that later calls retry.
            initialized = true;

            try {
                int numDeclarations = declarations.size();
                initializers = new Vector(numDeclarations);
                ExpressionContext ec = env.getExpressionContext();
                for (int i = 0; i < numDeclarations; i++) {
                    VariableDeclaration decl;
                    decl = (VariableDeclaration) declarations.elementAt(i);
                    Vector constraints = decl.getConstraints();

                    // If the user doesn't supply any constraints for this object,
                    // set the entry in that slot to null, marking that there are
                    // no constraints for that object.  Otherwise, evaluate all
                    // of the remaining expressions.
                    if (constraints == null || constraints.size() == 0)
                        initializers.addElement(null);
                    else
                        initializers.addElement(ec.evaluateAll(constraints));
                }
                ready = true;
            }
            finally {
                if (!ready)
                    initialized = false;
            }
        }
    }
}
