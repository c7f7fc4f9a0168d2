package calrira.runtime;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.ContextFrame;
import calrira.expr.VariableDeclaration;
import calrira.function.FunctionDefinition;
import calrira.function.FunctionTable;
import calrira.function.FunctionTable2;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stores the body of a Calrira class: its static variable declarations and
 * its static functions.
 */
public class ClassBody
{
    /**
     * List of variable declarations 
     */
    private Vector declarations;

    /**
     * Contains the initialized context frame for the class body, or it
     * may be null if there are no variable declarations in the body, or
     * "initialized" is false and the body has not been initialized yet.
     */
    private ContextFrame frame;

    /**
     * Function table which, if non-null, contains all the member functions of
     * the metaclass for this class.  If this is null, there are no member
     * functions.
     */
    private FunctionTable members;

    /**
     * Whether this body has been initialized.  This is set to true when
     * initialization completes.
     */
    private volatile boolean initialized;

    /**
     * Set to true at the start of initialization; protected by synchronizing on this.
     */
    private boolean initializing;

    /**
     * The name of this class, for use in creating readable error messages.
     */
    private String name;

    /**
     * Creates an empty class body for the class with the given name.
     */
    public ClassBody(String name)
    {
        this.name = name;
        
        declarations = new Vector();
        members = null;
        frame = null;
        initialized = false;
    }

    /**
     * Add a new variable declaration to this metaclass.
     */
    public void addDeclaration(VariableDeclaration decl)
    {
        declarations.addElement(decl);
    }

    /**
     * Return the static frame with all declarations and initializations
     * performed.  If this does not have any declarations, this may
     * return null.
     */
    public ContextFrame getFrame(Environment env)
        throws ExpressionException
    {
        // Static variables are defined lazily, on the first request for the frame.
        if (!initialized)
            initialize(env);

        return frame;
    }

    /**
     * Add a new member to this metaclass.
     */
    public void addMember(String name, FunctionDefinition def)
    {
        // The table is created on the first member, so getStaticScope returns null for a body with
        // no function members.
        if (members == null)
            members = new FunctionTable(
               "class " + this.name);
        
        members.registerFunction(name, def);
    }
    
    /**
     * Returns the table of functions added to this body, or null if there
     * are none.
     */
    public FunctionTable2 getStaticScope(Environment env)
        throws ExpressionException {
        if (!initialized)
            initialize(env);

        return members;
    }

    public Enumeration getDeclarations() {
        return declarations.elements();
    }

    /**
     * Do some late initialization: create the static frame and define the
     * declared variables in it.
     * <p>
     * If this has already been initialized, then this does nothing.
     *
     * @param env The environment to use for evaluating.
     */
    void initialize(Environment env)
        throws ExpressionException
    {
        if (initialized)
            return;

        synchronized (this)
        {   if (initialized || initializing)
                return;

            // The initializing flag is set before any initializer runs, and frame is assigned just
            // below. A nested getFrame on the same thread therefore returns the partly filled frame
            // instead of recursing; other threads wait for the lock.
            initializing = true;

            int numDeclarations = declarations.size();
            // With no declarations the frame stays null. UserClass.createObject then falls back to
            // a per-object frame.
            if (numDeclarations > 0) {
                frame = new ContextFrame();
                // The frame is pushed while the declarations are evaluated, so later initial
                // values are evaluated with the earlier statics in scope.
                env.addContextFrame(frame, true);
                try {
                    for (int i = 0; i < numDeclarations; i++) {
                        VariableDeclaration decl;
                        decl = (VariableDeclaration) declarations.elementAt(i);

                        // Java evaluates arguments left to right, so each declaration's
                        // constraints are evaluated before its initial value.
                        frame.defineConstrained(decl.getVariableName(),
                                env.getExpressionContext().evaluateAll(decl.getConstraints()),
                                decl.initialValue(env));
                    }
                } finally {
                    env.removeContextFrame();
                    // This runs in finally, so the frame is made unmodifiable whether or not every
                    // declaration succeeded.
                    frame.setModifiable(false);
                }
            }
            initialized = true;
        }
    }
}
