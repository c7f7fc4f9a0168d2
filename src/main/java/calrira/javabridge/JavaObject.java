package calrira.javabridge;

import calrira.expr.Expression;
import calrira.expr.ExpressionFormatter;
import calrira.runtime.ObjectValue;

/**
 * A generic interface that describes any Java object.
 *
 */
public interface JavaObject extends ObjectValue, Expression, ExpressionFormatter {


    /**
     * Return the wrapped Java object.
     */
    public Object getObject();
}
