/*
 * Chains two function tables into one lookup scope, where each resolve call asks the first table
 * and falls back to the second only when the first returns null. UserClass builds one with the
 * class body's functions first and the pending static members second.
 */
package calrira.runtime;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.EnumerationStacker;
import calrira.function.FunctionDefinition;
import calrira.function.FunctionTable2;
import calrira.function.RequiresArgumentsException;

import java.util.Enumeration;

/**
 * A function scope that searches the first table, then the second.
 */
public class CompositeScope implements FunctionTable2
{
    private FunctionTable2 first;
    private FunctionTable2 second;

    public CompositeScope(FunctionTable2 first, FunctionTable2 second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * The name is taken from the second table only.
     */
    public String getName() {
        return second.getName();
    }

    public FunctionDefinition resolve(String name, int numArgs, Environment env)
        throws RequiresArgumentsException
    {
        // A null table is skipped, and if neither table yields a definition the result is null; an
        // exception thrown by the first table's resolve propagates without the second table being
        // tried.
        FunctionDefinition def = null;
        if (first != null) {
            def = first.resolve(name, numArgs, env);
            if (def != null) {
                return def;
            }
        }

        if (second != null) {
            def = second.resolve(name, numArgs, env);
        }
        return def;
    }

    /**
     * Same first-then-second order as resolve, but the tables match on the argument list itself
     * rather than on a count.
     */
    public FunctionDefinition resolveWithArgs(String name, ArrayExpression2 args, Environment env)
    {
        FunctionDefinition def = null;
        if (first != null) {
            def = first.resolveWithArgs(name, args, env);
            if (def != null) {
                return def;
            }
        }

        if (second != null) {
            def = second.resolveWithArgs(name, args, env);
        }
        return def;
    }

    public Enumeration names() {
        EnumerationStacker en = new EnumerationStacker();
        en.push(first.names());
        en.push(second.names());

        return en;
    }
}
