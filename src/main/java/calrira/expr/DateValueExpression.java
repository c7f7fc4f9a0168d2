package calrira.expr;

import calrira.date.JulianDate;

/**
 *  Indicates that an expression is some sort of date value.
 *
 */

public interface DateValueExpression extends Validatable {
    /**
     *  Returns the date of this expression.
     */
    public JulianDate getDate();
}
