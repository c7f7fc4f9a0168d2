/*
 * Pairs a name with a FunctionDefinition and renders its signature. The text is an optional
 * prefix, then the name, then bracketed comma-separated parameters, each with an optional unit and
 * default. For example, arity 2 with parameter x and an unnamed second one gives f[x,arg2].
 */
package calrira.function;

import calrira.expr.Environment;
import calrira.expr.Expression;

public class FunctionSignature {
   private String name;
   private FunctionDefinition function;

   public FunctionSignature(String name, FunctionDefinition f) {
	  this.name = name;
	  function = f;
   }

   public String getName() {
	  return name;
   }

   public FunctionDefinition getFunction() {
	  return function;
   }

   public String describe(Environment env) {
	  StringBuffer sb = new StringBuffer();

	  String w = function.getPrefix();
	  if (w != null) {
		 sb.append(w+" ");
	  }

	  sb.append(name+"[");
	  int arity = function.getArity();
	  for (int i=0; i < arity; i++) {
		 ParameterInfo pi = function.getParameter(i);

		 String uu = pi.getUnitName();
		 if (uu != null)
			sb.append(uu+" ");

		 String pp = pi.getName();
		 if (pp == null) {
			// Unnamed parameters are shown by 1-based position.
			sb.append("arg"+(i+1));
		 } else {
			sb.append(pp);
		 }

		 Expression e = pi.getDefaultValue();
		 if (e != null) {
			sb.append("="+env.formatExpression(e, false));
		 }

		 if (i < arity-1)
			sb.append(",");
	  }

	  sb.append("]");

	  return new String(sb);
   }

}
