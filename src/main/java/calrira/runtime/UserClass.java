package calrira.runtime;

import calrira.expr.Accumulator;
import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.VariableDeclaration;
import calrira.expr.VariableBindings;
import calrira.expr.Expression;
import calrira.function.ExpressionFunction;
import calrira.function.FunctionDefinition;
import calrira.function.FunctionSignature2;
import calrira.function.FunctionTable;
import calrira.function.FunctionTable2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores information on a user-defined class: its instance and static
 * declarations, its functions, the interfaces it implements, and its
 * metaclass.  It is also used to instantiate the class.
 */
public class UserClass implements ClassType
{
    private String name;

    /**
     * List of instance variable declarations 
     */
    private Vector declarations;

    /**
     * List of the signatures of the static members, or null if none.
     */
    private Vector members;

    /**
     * List containing the names of the interfaces we are to implement
     * or null if none specified.  This is used only to store the interface
     * names before we know that the interfaces actually exist.
     */
    private Vector interfaceNames;

    /**
     * Contains the interfaces we implement (indexed by name), or null if
     * none.
     */
    private Hashtable interfaces;

    /**
     * The function table holding the static members added to this class
     * until the class is linked.
     */
    private FunctionTable pendingMembers;

    /**
     * The resolved function scope of this class, combining the class body's
     * functions and the static members.  This is set when the class is
     * linked.
     */
    private FunctionTable2 scope;

    /**
     * The static variable declarations and function fields of the class.
     * If this is null, then there is no body of the class.
     */
    private ClassBody classBody;

    /**
     * The single metaclass object corresponding to this class.
     */
    private MetaclassObject metaclass;

    /**
     * The layout of the instance fields of our objects, or null if there
     * are no instance declarations.
     */
    private FieldLayout layout;

    /**
     * Whether this class has been linked.
     */
    private boolean linked;

    /**
     * Whether or not this has a constructor.  If this is true, we will
     * invoke the member constructor when this instance is instantiated.
     */
    private boolean hasConstructor;

    public UserClass(String name)
    {
        this.name = name;
        
        declarations = new Vector();
        members = null;
        pendingMembers = null;
        scope = null;
        interfaceNames = null;
        interfaces = null;
        classBody = null;
        metaclass = null;
        layout = null;
        linked = false;
        hasConstructor = false;
    }
    
    /**
     * Add a new instance variable declaration to this class.
     */
    public void addDeclaration(VariableDeclaration decl)
    {
        declarations.addElement(decl);
    }

    /**
     * Add a new body (static) variable declaration to this class.
     */
    public void addBodyDeclaration(VariableDeclaration decl)
    {
        // The body is created on the first static declaration or function field. Until then
        // getMetaclass returns null.
        if (classBody == null)
            classBody = new ClassBody(name);
        
        classBody.addDeclaration(decl);
    }

    /**
     * Returns the metaclass associated with this class.  This may return
     * null if the class does not have a specified metaclass.
     */
    public MetaclassObject getMetaclass()
    {
        // Once created, the same metaclass is always returned. A call made before any body exists
        // returns null and caches nothing.
        if (metaclass != null)
            return metaclass;

        if (classBody != null)
        {   metaclass = new MetaclassObject(this, classBody);
            return metaclass;
        }

        return null;
    }

    /**
     * Add a new member to this metaclass.
     */
    public void addStaticMember(FunctionSignature2 sig, Expression body)
    {
        if (pendingMembers == null)
            pendingMembers = new FunctionTable(name);
        
        // The function is also recorded by signature, which is the only list InterfaceChecker sees
        // through getMembers.
        pendingMembers.registerFunction(sig.getName(),
            new ExpressionFunction(sig, body));
        
        recordMember(sig);
    }

    /**
     * Records the signature of a member.
     */
    private void recordMember(FunctionSignature2 sig)
    {
        if (members == null)
            members = new Vector();
        
        members.addElement(sig);
    }

    /**
     * Add a new function field to this class.  A field named "new" is
     * the constructor.
     */
    public void addField(String s, FunctionDefinition func)
    {
        if (classBody == null)
            classBody = new ClassBody(name);

        // Only the exact name "new" marks a constructor. It is stored with the other body
        // functions and called on each new object from instantiate.
        if (s.equals("new"))
          hasConstructor = true;
        classBody.addMember(s, func);
    }

    public Expression instantiate(ArrayExpression2 args, Environment env)
        throws ExpressionException
    {
        // The flag is tested without the lock first. ensureLinked repeats the test under the same
        // lock.
        if (!linked)
        {   synchronized (this)
            {   if (!linked)
                    ensureLinked(env);
            }
        }

        // The object is built only after linking, so the layout and scope it needs exist.
        ClassObject inst = createObject(env);

        // Run the constructor function if we have one.
        if (hasConstructor)
        {
          try {
            // The constructor receives the caller's arguments unchanged, with the new object as
            // the context.
            env.getFunctionManager().callFunction("new", env, args, inst, true, null);
          }
          catch (ExpressionException ex)
          {
            // The message is printed and the same exception is rethrown, so the new object is not
            // returned.
            env.outputln("Error when calling constructor " + name + ".new" +
                            env.format(args) + ":\n  ");
            throw ex;
          }
        }
        return inst;
    }

    /**
     * An accessor that returns a FunctionTable2 resolving the scope of
     * our class body.  If the class is not linked, this will attempt to
     * link it.
     *
     * @return The FunctionTable2 describing our function scope, or null
     * if we do not have one.
     */
    public FunctionTable2 getResolvedScope(Environment env)
        throws ExpressionException
    {
        // No outer lock is taken here; ensureLinked synchronizes on its own.
        if (!linked)
            ensureLinked(env);

        return scope;
    }

    /**
     * Create a class object that stores the state for this class.
     *
     * @param env  The environment used to evaluate initial values.
     */
    private ClassObject createObject(Environment env)
        throws ExpressionException
    {   // The static frame of the class body, if any.
        // The static frame comes from the class body and is shared by all objects of the class and
        // by the metaclass.
        SettableFrame frame = null;
        if (classBody != null)
            frame = classBody.getFrame(env);

        if (layout != null)
        {
          Accumulator[] initialValues = null;

          // Instance fields live in a fixed-size frame.  If there is also
          // a static frame, both are combined in a LayeredFrame.
          FixedSizeContextFrame objFrame = new FixedSizeContextFrame(layout, env);

          SettableFrame instanceFrame;
          // In the layered frame, reads try the static frame first and writes try the instance
          // fields first.
          if (frame != null)
            instanceFrame = new LayeredFrame(frame, objFrame);
          else instanceFrame = objFrame;

          return new ClassObject(this, instanceFrame, scope);
        }
        else if (frame == null)
        {
            // No static data specified
            frame = new EmptyObjectContextFrame(null);
        }

        // With static variables but no instance fields, the object uses the shared class body
        // frame itself.
        return new ClassObject(this, frame, scope);
    }

    public String getName()
    {   return name;
    }

    public Enumeration getDeclarations()
    {
        return declarations.elements();
    }

    /**
     * Return our frame for variables declared inside of the body
     * of the class.  Note that statically defined functions are
     * not returned by this.
     */
    public VariableBindings getFrame(Environment env)
        throws ExpressionException
    {
        if (classBody != null)
        {
            return classBody.getFrame(env);
        }
        return null;
    }

    /**
     * Return the function table of the class body, or null if there is
     * no class body.
     */
    public FunctionTable2 getScope(Environment env)
        throws ExpressionException
    {
        if (classBody != null)
        {
            return classBody.getStaticScope(env);
        }

        return null;
    }

    private void buildLayout()
    {
        // Build the layout of object fields.
        if (declarations.size() > 0)
          layout = new FieldLayout(declarations);
    }

    private void resolveScope(Environment env)
            throws ExpressionException {
        FunctionTable2 staticScope = null;

        if (classBody != null) {
            staticScope = classBody.getStaticScope(env);
        }

        // Combine the class body's functions with the pending static
        // members, searching the class body first.
        if (staticScope != null)
        {
            if (pendingMembers != null) {
                // Class body functions shadow static members that resolve under the same name and
                // arity, per CompositeScope.
                scope = new CompositeScope(staticScope, pendingMembers);
            } else {
                scope = staticScope;
            }
        }
        else
            scope = pendingMembers;

        // The pending table is no longer needed.
        pendingMembers = null;
    }

    /**
     * Ensures that the class is linked: initializes the metaclass, resolves
     * the function scope, builds the field layout and initializes the
     * class body.  Once this completes, later calls do nothing.
     */
    private void ensureLinked(Environment env)
        throws ExpressionException {
        synchronized (this) {
            if (linked)
                return;

            // The metaclass shares this class body, so its initialization runs first and the
            // classBody.initialize call below then returns at once.
            if (metaclass != null) {
                metaclass.ensureInitialized(env);
            }

            // This is checked again because the lock is reentrant: a nested call made during
            // metaclass initialization may already have finished linking.
            if (linked)
                return;

            resolveScope(env);

            buildLayout();

            if (classBody != null) {
                classBody.initialize(env);
            }

            // The flag is set last, so a failure in any step above leaves the class unlinked and a
            // later call runs the steps again.
            linked = true;
        }
    }

    public Enumeration getMembers()
    {
        if (members == null)
            return null;
        else return members.elements();
    }

    public void addInterfaceName(String interfaceName)
    {
        if (interfaceNames == null)
            interfaceNames = new Vector();
        interfaceNames.addElement(interfaceName);
    }

    public void linkInterfaces(InterfaceRegistry interfaceRegistry)
        throws InterfaceNotImplementedException,
             UndeclaredInterfaceException {
        if (interfaceNames == null)
            return;

        int numInterfaces = interfaceNames.size();

        for (int i = 0; i < numInterfaces; i++) {
            String interfaceName = (String) interfaceNames.elementAt(i);

            ClassDeclaration interfaceDecl;
            interfaceDecl = interfaceRegistry.findInterface(interfaceName);

            // An undeclared interface stops linking at once; the interfaces accepted before it
            // stay recorded.
            if (interfaceDecl == null) {
                throw new UndeclaredInterfaceException(this, interfaceName);
            }

            // This throws if any interface method lacks a matching static member, so the interface
            // is recorded only after it passes.
            InterfaceChecker.checkInterfaces(this, interfaceDecl);

            if (interfaces == null) {
                interfaces = new Hashtable(7);
            }

            interfaces.put(interfaceName, interfaceDecl);
        }

        // Allow the garbage collector to reclaim this list.
        interfaceNames = null;
    }

    public boolean hasMember(String name) {
        // This answers only on implemented interface names, not on variables or functions: a class
        // implementing "Shape" reports true for "Shape".
        return interfaces != null && interfaces.get(name) != null;
    }
}
