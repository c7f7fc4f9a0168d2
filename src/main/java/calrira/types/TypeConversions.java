/*
 * Passes int and BigInteger conversions to BuiltinFunctions and does long, short and byte itself.
 * Only a UnitValue is accepted, and its getUnit2 value goes to the matching UnitMath2 method,
 * which is left to reject non-integers and out-of-range values.
 */
package calrira.types;

import calrira.errors.NotAnIntegerException;
import calrira.expr.Expression;
import calrira.expr.UnitValue;
import calrira.function.BuiltinFunctions;
import calrira.units.UnitMath2;

import java.math.BigInteger;

/**
 * Converts dimensionless integer values to the Java integer types.  Each
 * throws NotAnIntegerException if the value is not a dimensionless integer
 * or does not fit the type.
 */
public class TypeConversions {

    private TypeConversions() {}

    public static int asInt(Expression e) throws NotAnIntegerException {
        return BuiltinFunctions.asInt(e);
    }

    public static long asLong(Expression e) throws NotAnIntegerException {
        if (e instanceof UnitValue)
            return UnitMath2.toLong(((UnitValue)e).getUnit2());
        // Any other kind of Expression fails with the shared NotAnIntegerException.INSTANCE, not a
        // new exception.
        throw NotAnIntegerException.INSTANCE;
    }

    public static short asShort(Expression e) throws NotAnIntegerException {
        if (e instanceof UnitValue)
            return UnitMath2.toShort(((UnitValue)e).getUnit2());
        throw NotAnIntegerException.INSTANCE;
    }

    public static byte asByte(Expression e) throws NotAnIntegerException {
        if (e instanceof UnitValue)
            return UnitMath2.toByte(((UnitValue)e).getUnit2());
        throw NotAnIntegerException.INSTANCE;
    }

    public static BigInteger asBigInteger(Expression e) throws NotAnIntegerException {
        return BuiltinFunctions.asBigInteger(e);
    }
}
