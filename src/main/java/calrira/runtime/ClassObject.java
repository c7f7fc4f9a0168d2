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
 * An instance of a user-defined Calrira class.
 */
public class ClassObject extends calrira.expr.TerminalExpression
    implements ObjectValue, calrira.expr.ExpressionFormatter, calrira.expr.Validatable,
               calrira.expr.ExpressionChildAccessor
{
    /**
     * The frame holding this object's variables.
     */
    private SettableFrame frame;
    /**
     * The class definition is shared by every object of the class and by every copy made with
     * getChild.
     */
    private UserClass classDef;

    public ClassObject(UserClass classDef,
                       SettableFrame frame,
                       FunctionTable2 scope)
    {
        this.classDef = classDef;
        this.frame = frame;
        // The frame's "this" is set only after both fields are assigned, so "this" inside the
        // frame names this new object.
        this.frame.setThis(this);
    }

    public ClassObject(ClassObject that, int levelReference)
    {
        classDef = that.classDef;
        // The copy gets its own frame from deepCopy, and setThis then points that frame at the
        // copy instead of the original.
        frame = that.frame.deepCopy(levelReference);
        frame.setThis(this);
    }

    public FunctionTable2 getScope(Environment env)
        throws ExpressionException {
        return classDef.getResolvedScope(env);
    }

    public VariableBindings getFrame(Environment env)
    {   return frame;
    }

    /**
     * An object evaluates to itself.
     */
    public Expression evaluate(Environment env) throws ExpressionException
    {   return this;
    }

    public boolean isConstant()
    {   return false;
    }

    public void validate()
    {
    }

    public boolean hasMember(String name) {
        // The class's own name counts as a member. Other names are answered by
        // UserClass.hasMember, which checks only the interfaces the class implements.
        if (name.equals(classDef.getName())) {
            return true;
        }
        else if (classDef.hasMember(name)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isEquivalent(calrira.expr.Expression other, MatchContext matchContext,
                                Environment env, boolean strict)
    {
        // Identity comparison: two distinct objects with equal field values are never equivalent.
        return this==other;
    }

    public String format(Environment env, boolean crlf)
    {
        StringBuffer buff = new StringBuffer();

        buff.append(classDef.getName() + "\n{\n");

        // get each item represented in the class frame
        Enumeration declEnum = classDef.getDeclarations();

        if(declEnum != null){
          VariableDeclaration decls;

          // while there are variable declarations left...
          while(declEnum.hasMoreElements()){
            decls = (VariableDeclaration) declEnum.nextElement();
            buff.append("   " + decls.getVariableName() + " = ");

            // try to evaluate and print individual frame items
            try{
              // The lookup does not create the variable. An AssignmentException skips only this
              // field's value; its name and " = " are already in the buffer.
              Accumulator accByVal = frame.defineBoolean(decls.getVariableName(), false);
              buff.append( env.format(accByVal.result())  + "\n");
            }

            catch (AssignmentException ignore){}
          }
        }

        // close off class instance parenthetical
        buff.append("}\n");
        return new String(buff);
    }

    public String getTypeName()
    {
        return "class:" + classDef.getName();
    }

    /**
     * Creates a copy of this object with a deep copy of its frame.
     *
     * @param levelReference The level passed on to the frame's deepCopy.
     * @return A copy of this object.
     */
    public Expression getChild(int levelReference)
    {   return new ClassObject(this, levelReference);
    }

    public int hashCode()
    {   return super.hashCode();
    }

    /**
     * Identity equality, consistent with isEquivalent.
     */
    public boolean equals(Object that)
    {   return this == that;
    }
}
