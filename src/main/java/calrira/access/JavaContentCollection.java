/*
 * Single group node whose static block adds the three Java-related collections as its children
 * once INSTANCE exists.
 */
package calrira.access;

/** A collection of Java-related collections
*/
public class JavaContentCollection extends GroupNode {

	public static final JavaContentCollection INSTANCE = new JavaContentCollection(); 

	static {
		// A NodeException from any addChild call is printed to standard output, and the children
		// after it are not added.
		try {
			JavaContentCollection.INSTANCE.addChild(NewJavaCollection.INSTANCE);
			JavaContentCollection.INSTANCE.addChild(CallJavaCollection.INSTANCE);
			JavaContentCollection.INSTANCE.addChild(StaticJavaCollection.INSTANCE);
		} catch (NodeException e) {
			System.out.println("Huh? " + e);
		}
	}

	private JavaContentCollection() {
		super("JavaContentCollection");
	}


}
