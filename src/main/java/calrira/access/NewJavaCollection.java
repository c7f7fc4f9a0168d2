package calrira.access;

/** A collection that includes every member whose name starts with "newJava:".
 */

public class NewJavaCollection extends EverythingCollection implements ResourceCollection {

	private static final String NEW_JAVA_COLLECTION_NAME = "NewJavaCollection";

	public static final NewJavaCollection INSTANCE = new NewJavaCollection();

	private NewJavaCollection() {
	}

	/**
	 * Matches on the name prefix alone. NewJavaNode prepends the same prefix, so every NewJavaNode
	 * is included.
	 */
	public boolean includes(Member member) {
		if (member.getName().startsWith("newJava:")) {
			return true;
		}
		return false;
	}

	/**
	 * The constructor passes no name, so the name comes only from this override.
	 */
	public String getName() {
		return NEW_JAVA_COLLECTION_NAME;
	}
}
