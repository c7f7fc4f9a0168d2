package calrira.expr;

/**
 * A constant value written directly in the source, such as a string or a
 * date literal.  Literals evaluate to themselves and may be used as keys
 * of dictionaries and sets.
 */
public interface LiteralExpression extends Validatable {
}
