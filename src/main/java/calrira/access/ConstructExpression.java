/*
 * Single shared resource node named "ConstructExpression", reached through INSTANCE because the
 * constructor is private.
 */
package calrira.access;

public class ConstructExpression extends AbstractNode implements Resource {

	public static final String CONSTRUCT_EXPRESSION_NAME = "ConstructExpression";

	public static final ConstructExpression INSTANCE = new ConstructExpression();

	private ConstructExpression() {
		super(CONSTRUCT_EXPRESSION_NAME);
	}

}
