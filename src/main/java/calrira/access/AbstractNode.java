package calrira.access;

/**
 ** A node is an object in a nondeterministic graph. This class
 ** serves to implement the partially-ordered set
 ** interface and the notion of hashing and equality by name.
 **
 */
public abstract class AbstractNode implements Member {

	private String name;

	AbstractNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Equal names give equal hashes. Equality stays identity unless a subclass overrides equals,
	 * as GroupNode does.
	 */
	public int hashCode() {
		return name.hashCode();
	}
	
	/**
	 * Nodes are mutable by default, which routes them to the terminal and object tables.
	 */
	public boolean isImmutable() {
		return false;
	}

	public boolean includes(Member mem) {
		return this.equals(mem);
	}
}
