package calrira.javabridge;

import calrira.expr.Accumulator;
import calrira.expr.ArgumentException;
import calrira.expr.AssignmentException;
import calrira.expr.Expression;

import java.lang.reflect.Field;

/**
 * This represents a calrira symbol for an object field and allows for getting
 * and setting of the field.
 *
 */
public class JavaObjectSymbolDefinition implements Accumulator {


    /**
     * The object we access for field values.
     */
    private Object target;


    /**
     * The field that represents the value of this symbol.
     */
    private Field field;


    public JavaObjectSymbolDefinition(Object target, Field field) {
        this.target = target;
        this.field = field;
    }

    public void accept(Expression value)
    throws AssignmentException {
        Object javaValue = null;

        try {
            // Conversion failure and a null conversion result are reported the same way below, so
            // a field can never be set to null through this path.
            javaValue = JavaMapper.toJava(value, field.getType(), null);
        } catch (ArgumentException ae) {
            // This will fall through to the exception case below.
        }

        if (javaValue == null)
            throw new AssignmentException("JavaObjectSymbolDefinition: Could not convert types.", value);

        try {
            // Assigning a final field, for example, ends up in the IllegalAccessException branch.
            field.set(target, javaValue);
        } catch (IllegalAccessException e) {
            throw new AssignmentException("JavaObjectSymbolDefintion.  Cannot assign to value:" + e, value);
        }
    }

    public Expression result() {
        try {
            // Reads the field each time rather than caching it, so changes made from Java are
            // seen.
            return JavaMapper.fromJava(field.get(target));
        } catch (IllegalAccessException e) {
            System.err.println("JavaObjectSymbolDefintion.getValue():  Cannot read value:" + e);
            // Read failures are printed and yield null instead of throwing.
            return null;
        }
    }

    public boolean isComplete() {
        return false;
    }

}
