/*
 * Resource node whose name gets the "newJava:" prefix, so "Foo" becomes "newJava:Foo".
 */
package calrira.access;

public class NewJavaNode extends AbstractNode implements Resource {

	public static final String PREFIX = "newJava:";


	public NewJavaNode(String name) {
		super(PREFIX + name);
	}


}
