package calrira.runtime;

import calrira.expr.Expression;
import calrira.expr.VariableBindings;

/**
 * A frame whose "this" reference can be set.
 */
public interface SettableFrame extends VariableBindings {
    /**
     * ClassObject calls this on every new or copied frame, so "this" names that object.
     */
    public void setThis(Expression exp);
}
