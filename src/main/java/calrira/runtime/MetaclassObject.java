package calrira.runtime;

import calrira.expr.Accumulator;
import calrira.expr.AssignmentException;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.Expression;
import calrira.expr.VariableBindings;
import calrira.expr.VariableDeclaration;
import calrira.function.FunctionTable2;
import calrira.rule.MatchContext;

import java.util.Enumeration;

/**
 * The metaclass object of a Calrira class.  It gives access to the class's
 * static fields and static functions, which are stored in a ClassBody and
 * initialized lazily.
 */
public class MetaclassObject extends calrira.expr.TerminalExpression
                             implements ObjectValue,
                                        calrira.expr.ExpressionFormatter
{
    /**
     * Prefix for getTypeName, joined to the class name with no separator: class Point gives
     * "MetaclassObjectPoint".
     */
    public static final String METACLASS_NAME  = "MetaclassObject";

    /**
     * The source for all the declarations and functions of this class.
     */
    private ClassBody body;

    /**
     * The class that this is a metaclass for.
     */
    private ClassType classType;

    public MetaclassObject(ClassType ct, ClassBody body)
    {
        this.classType = ct;
        this.body = body;
    }

    public FunctionTable2 getScope(Environment env)
        throws ExpressionException
    {   ensureInitialized(env);

        // This may return null when the class body registered no function members.
        return body.getStaticScope(env);
    }
    
    public ClassType getClassType()
    {
        return classType;
    }

    public VariableBindings getFrame(Environment env)
        throws ExpressionException
    {   ensureInitialized(env);
        return body.getFrame(env);
    }

    public Expression evaluate(Environment env)
        throws ExpressionException
    {   ensureInitialized(env);

        return this;
    }

    /**
     * The body initializes itself once: a nested call on the same thread returns without
     * re-entering, other threads wait until it is done, and a failed initialization is not retried.
     */
    void ensureInitialized(Environment env)
        throws ExpressionException
    {   body.initialize(env);
    }

    public boolean hasMember(String name)
    {
        // Only the name "<class>_class" counts as a member; for class Point that is "Point_class".
        return name.equals(classType.getName() + "_class");
    }

    public boolean isConstant()
    {   return false;
    }

    public String format(Environment env, boolean crlf)
    {
        StringBuffer buff = new StringBuffer();
        try
        {   ensureInitialized(env);

            buff.append(classType.getName() + "_class\n{\n");
    
            // get each item represented in the class frame
            Enumeration declEnum = body.getDeclarations();
    
            if(declEnum != null)
            {   VariableDeclaration decls;
                VariableBindings frame;

                try
                {
                    // This may return null when the body has no variable declarations, although it
                    // also has a declaration list to walk here.
                    frame = body.getFrame(env);
                }
                catch (ExpressionException ex)
                {
                    // On failure only this error text is returned; the header already written to
                    // buff is discarded.
                    return ("Error in MetaclassObject.toString() for " +
                                       classType.getName() + ": exception when initializing:\n  " +
                                       ex);
                }

                // while there are variable declarations left...
                while(declEnum.hasMoreElements())
                {
                    decls = (VariableDeclaration) declEnum.nextElement();
                    buff.append("   " + decls.getVariableName() + " = ");

                    // try to evaluate and print individual frame items
                    try
                    {
                        Accumulator accByVal = frame.defineBoolean(decls.getVariableName(), false);
                        buff.append( env.format(accByVal.result())  + "\n");
                    }

                    catch (AssignmentException ignore)
                    {
                        // The problem is reported on standard output and formatting continues with
                        // the next field.
                        System.out.println("Got unexpected CannotAssignException in MetaclassObject.toString.");
                    }
                }
            }

            // close off class instance parenthetical
            buff.append("}\n");
        }
        catch (ExpressionException ex)
        {
          // The exception text is appended after whatever had already been written to the buffer.
          buff.append("EXCEPTION OCCURRED: " + ex.toString());
        }

        return new String(buff);
    }

    /*
     * Same as equals 
     */
    public boolean isEquivalent(calrira.expr.Expression other,
                                MatchContext matchContext, Environment env,
                                boolean strictSingles)
    {
        return this==other;
    }

    public String getTypeName()
    {
        return METACLASS_NAME + classType.getName();
    }
}
