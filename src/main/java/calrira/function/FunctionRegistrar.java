package calrira.function;

/**
 * A function table to which named functions can be added.
 */
public interface FunctionRegistrar extends FunctionTable2 {

	/** Register a named function with the given definition. */
	public void registerFunction(String functionName, FunctionDefinition def);
}
