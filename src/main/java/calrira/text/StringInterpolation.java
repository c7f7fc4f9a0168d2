/*
 * Represents a string template that is interpolated against the environment each time it is
 * evaluated. create returns a plain constant StringExpression when Interpolator finds nothing to
 * interpolate, so this class only wraps templates that need work.
 */
package calrira.text;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.StringExpression;
import calrira.expr.TerminalExpression;
import calrira.rule.MatchContext;

/**
 * An expression that represents interpolation of strings.
 */
public class StringInterpolation extends TerminalExpression {

    public static final String TYPE_NAME = "InterpolatedString";

    private String template;

    /**
     * Private so that instances come only from create, which has already checked the template for
     * interpolation.
     */
    private StringInterpolation(String template) {
        this.template = template;
    }

    public static Expression create(String template) {
        if (Interpolator.hasInterpolation(template)) {
            return new StringInterpolation(template);
        } else {
            // If there is nothing to interpolate, just return a constant string.
            return new StringExpression(template);
        }
    }

    public Expression evaluate(Environment environment) {
        return new StringExpression(Interpolator.interpolate(template, environment));
    }

    public boolean isConstant() {
        return false;
    }

    /**
     * Two instances match when their template text is equal, even if evaluating them would give
     * different strings.
     */
    public boolean isEquivalent(Expression other, MatchContext matchContext,
                                Environment environment, boolean atInnerLevel) {
        return (this == other) ||
               (other instanceof StringInterpolation &&
                   ((StringInterpolation)other).template.equals(template));
    }

    public String getTypeName() {
        return TYPE_NAME;
    }
}
