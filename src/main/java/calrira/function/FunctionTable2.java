/*
 * Declares what a named table of function definitions offers: lookup by name and argument count,
 * lookup by name with the actual arguments, and an enumeration of names.
 */
package calrira.function;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;

import java.util.Enumeration;

public interface FunctionTable2 {
    public String getName();
    public FunctionDefinition resolve(String funcName, int arity,
                                      Environment env) throws RequiresArgumentsException;
    public FunctionDefinition resolveWithArgs(String funcName,
                                              ArrayExpression2 args,
                                              Environment env);

    public Enumeration names();
}
