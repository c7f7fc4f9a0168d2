package calrira.formatter;

import calrira.errors.ConformanceException;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.units.Exponents;

/**
 * Binds unit dimensions to expressions, such as the default converters used
 * when formatting unit values.
 */
public interface SymbolBindings {

	/**
	 * setFormatter may reject a binding with ConformanceException. Callers treat a null from getValue
	 * as meaning no binding.
	 */
	public void setFormatter(Exponents u, Expression value, Environment env)
		throws ConformanceException;
	public Expression getValue(Exponents u);

}
