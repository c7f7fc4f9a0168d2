/*
 * Single shared EvalExpression node named "UnsafeEval", obtained only through INSTANCE.
 */
package calrira.access;

public class UnsafeEval extends AbstractNode 
	implements EvalExpression {

	private static final String UNSAFE_EVAL_NAME = "UnsafeEval";

	public static final UnsafeEval INSTANCE = new UnsafeEval();

	private UnsafeEval() {
		super(UNSAFE_EVAL_NAME);
	}
}
