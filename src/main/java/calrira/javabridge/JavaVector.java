package calrira.javabridge;

import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.VariableBindings;
import calrira.expr.EnumerableExpression;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;
import calrira.expr.Enumerator;
import calrira.function.FunctionTable2;
import calrira.rule.MatchContext;

import java.util.Vector;

/**
 * Wraps a java.util.Vector as a Calrira expression.
 *
 */
public class JavaVector implements JavaObject, EnumerableExpression {


    /**
     * A symbolic name for the type of objects we map to.
     */
    public static final String typeName = "JavaVector";


    /**
     * The wrapped object.
     */
    private Vector vector;
    /**
     * The type table we use for this vector.
     */
    private FunctionTable2 type;
    /**
     * The JavaObjectFieldSource we use to store frame information.
     */
    private JavaObjectFieldSource fieldSource;


    /**
     * l must be non-null. The method table and field frame come from the runtime class, so a
     * Vector subclass exposes its own public members.
     */
    public JavaVector(Vector l) {
        this.vector = l;
        type = ClassMethodMap.forClass( l.getClass());
        fieldSource = new JavaObjectFieldSource(l, this);
    }


    @Override
    public Object getObject() {
        return vector;
    }


    /**
     * Get the number of top-level children.
     */
    public int getArgCount() {
        return vector.size();
    }


    /**
     * Get a particular child.
     */
    public Expression getArg(int n) throws ExpressionFailure {
        int size = vector.size();

        // Valid indices are 0 through size-1; for a 3-element vector, 3 is rejected.
        if (n<0 || n>=size)
            throw new ExpressionFailure("JavaVector: Bad child " + n + ", length is " + size, this);
        
        // Elements are converted on every read and nothing is cached, so changes made to the
        // Vector from Java show through.
        return JavaMapper.fromJava(vector.elementAt(n));
    }


    /**
     * Evaluate the Vector.  This simply returns the same object.
     */
    public Expression evaluate(Environment env) throws ExpressionException {
        return this;
    }


    /**
     * Lists will always be automatically enumerated.
     */
    public Enumerator enumerate(Environment env) {
        // Each call starts a new iterator at index 0, so the vector can be enumerated any number
        // of times.
        return new VectorIterator();
    }


    /**
     * This list is non-constant.
     */
    public boolean isConstant() {
        return false;
    }


    /**
     * This responds to these symbols:
     *
     *   "java.util.Vector"  -- The Java class name (like getClass().getName())
     *   "array"             -- This also represents an array.
     */
    public boolean hasMember(String name) {
        return name.equals("java.util.Vector") ||
               name.equals("array");
    }


    /**
     * Vectors are maintained as scopes that contain a map to the class members.
     */
    public FunctionTable2 getScope(Environment env) {
        return type;
    }


    /**
     * Returns the frame that gives access to the vector's public fields.
     */
    public VariableBindings getFrame(Environment env) {
        return fieldSource;
    }


    /**
     * Formats the list into human-readable format.
     */
    public String format(Environment env, boolean inFunctionArgs) {
        // For a vector holding three elements this gives "JavaVector:java.util.Vector[3]".
        return "JavaVector:" + getObject().getClass().getName() + "[" + vector.size() + "]";
    }

    /**
     * Returns true if o is this object or a JavaVector that wraps the same
     * Vector instance.
     */
    @Override
    public boolean isEquivalent(Expression o, MatchContext context, Environment env, boolean fully) {
        if (this == o) return true;
        if (o instanceof JavaVector) {
            // Compares identity, not equals(), so two distinct Vectors with equal contents are not
            // equivalent.
            if (vector == ((JavaVector) o).vector)
                return true;
        }

        return false;
    }


    /**
     * This always returns the symbolic name "JavaVector".
     */
    public String getTypeName() {
        return typeName;
    }


    // ---------------------------------------------------------------------
    // Enumerator over the elements of the vector.

    private class VectorIterator implements Enumerator {

        /** The current index into the vector.  */
        int index;

        public VectorIterator() {
        }

        public Expression nextMatch(Environment env) throws ExpressionException {
            // The size is re-read on every step, so elements added or removed during enumeration
            // change how many are returned; null marks the end.
            if (index >= vector.size())
                return null;

            Expression ret = JavaMapper.fromJava(vector.elementAt(index));
            ++index;
            return ret;
        }

        public void release() {
        }
    }

}
