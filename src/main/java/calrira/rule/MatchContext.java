package calrira.rule;

import calrira.expr.Environment;
import calrira.expr.Expression;

/**
 * This interface holds the variable bindings made while matching Pattern
 * objects against expressions.  It also provides marks and depths that the
 * bindings can be reset to.
 */

public interface MatchContext {

    /**
     * Returns null for an unbound variable. substitute relies on that to leave patterns in place.
     */
    public Expression getVariable(String variable);

    /** Sets a variable to an expression. */
    public void setVariable(String variable, Expression expr);

    /** Returns the number of variables that are in the system. */
    public int variableCount();

    /** Gets the name of the nth variable. */
    public String variableNameAt(int n);

    /** Returns the current frame. */
    public Choice currentFrame();

    /** Sets the current frame. */
    public void setCurrentFrame(Choice frame);

    /**
     * A mark records the current bindings. Callers pair getMark with resetToMark in a finally
     * block to undo later bindings.
     */
    public int getMark();

    public void resetToMark(int mark);

    public void popMark();

    /**
     * The depth is saved before a matching loop and restored after it.
     */
    public int getDepth();

    public void restoreDepth(int depth);

    public void recordBinding(Expression variable,
                              Expression currentBinding,
                              Choice oldFrame,
                              Choice newFrame);

    public Choice unify(Expression pattern, Expression dest, Environment eval);

    public void applyFrame(Choice frame, boolean reverse, Environment eval);


    /** Moves on to the next possible match, returning false when there are
        none left. */
    public boolean nextMatch(Environment eval);

    public boolean backtrack(Choice frame, Environment env);

    public void printState(Environment env);

}
