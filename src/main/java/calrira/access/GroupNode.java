package calrira.access;

import java.util.Enumeration;

/**
 ** A node in a nondeterministic graph.
 ** These are the nodes that represent the collection hierarchy.
 **
 */

public class GroupNode extends NonTerminalNode 
	implements ResourceCollection {

	public GroupNode(String name) {
		super(name);
	}

	public Enumeration getItems() {
		return null;
	}

	public Enumeration getSubCollections() {
		return null;
	}

	/**
	 * Any ResourceCollection with the same name is equal, whatever its class. This matches the
	 * name-based hashCode.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ResourceCollection) {
			return ((ResourceCollection)obj).getName().equals(getName());
		}
		return false;
	}

}
