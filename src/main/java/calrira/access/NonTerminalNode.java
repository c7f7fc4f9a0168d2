package calrira.access;

import calrira.errors.ErrorCategory;
import calrira.errors.ErrorLevel;
import calrira.errors.ErrorLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node in a nondeterministic graph.
 * These are the nodes that represent the collection hierarchy.
 **/
public abstract class NonTerminalNode extends AbstractNode implements Container2 {

	/**
	 * Mutable children are keyed by name, so a different child with an equal name replaces the
	 * earlier one. Null until the first one is added.
	 */
	private Hashtable terminalChildren;
	/**
	 * Immutable children, which are the only ones searched recursively by includes(). Null until
	 * the first one is added.
	 */
	private Vector containerChildren;

	NonTerminalNode(String name) {
		super(name);
		terminalChildren = null;
		containerChildren = null; // init these when/if needed
	}


	/** Does this container group, directly or indirectly, include the specified member?
	 * This method is a test for set inclusion.
	 * 
	 * @param mem this node will be tested for inclusion in this group.
	 */
	public boolean includes(Member mem) {
		// A node always includes itself, because AbstractNode.includes tests equality.
		if (super.includes(mem)) {
			return true;
		}

		// check for membership in self.
		if (mem.isImmutable()) {
			// With no container children, an immutable member can be neither a direct child nor
			// reached through one.
			if (containerChildren == null) {
				return false; //sentinel
			}
			if (containerChildren.contains(mem)) {
				return true;
			}
		}
		else if (terminalChildren != null) {
			// Mutable members match by name alone, not by identity.
			if (terminalChildren.containsKey(mem.getName())) {
				return true;
			}
		}


		// revert to checking implication.

		Container2 child = null;

		// Terminal children cannot contain anything, so only container children are searched
		// further.
		if (containerChildren == null) {
			return false; //sentinel
		}


		// Index-based access together with the
		// ArrayIndexOutOfBoundsException handler below tolerates
		// concurrent modification of containerChildren.

		int i;
		// The size is read once, so an element removed mid-loop is logged and skipped, and the
		// remaining indexes are still tried.
		int max = containerChildren.size();
		for (i = 0; i < max; i++) {
			try {
				child = (Container2)containerChildren.elementAt(i);
				if (child.includes(mem)) {
					return true;
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				ErrorLogger.report("NonTerminalNode.implies"
					,ErrorLevel.ERROR,
					
					ErrorCategory.GENERAL,
					"NonTerminalNode.implies: Concurrent" +
					" modification of " +
					getName());
			}
		}

		return false; // no child includes the member
	}


	public void addChild(Member mem) throws NodeException {
		 // The cycle check runs before insertion, so a rejected member leaves both collections
		 // unchanged.
		 checkCycle(mem);
		if (mem.isImmutable()) {
			// Immutable members must implement Container2, or this cast throws ClassCastException.
			addToContainerChildren((Container2)mem);
		}
		else {
			addToTerminalChildren(mem);
		}
	}

	/**
	 * Only immutable members that already include this node are rejected. Mutable members cannot
	 * close a cycle.
	 */
	protected void checkCycle(Member mem) throws UnsupportedAlterationException 
	{
		String message = null;
		// This prevents the append of any object which INCLUDES this to another,
		// and acts to prevent bad cycles
		if (mem.isImmutable() && mem.includes(this)) {
			message = "NonTerminalNode.addChild: " +
				"attempted to add group " + getName() +
				" to a group which would cause " + mem.getName()
				+ " to contain itself.";
			ErrorLogger.report("NonTerminalNode.addChild"
				,ErrorLevel.ERROR,

				ErrorCategory.GENERAL,
				message);
			throw new UnsupportedAlterationException(message);
		}
	}

	/**
	 * Removing a child that is not present throws NodeException rather than being ignored.
	 */
	public void removeChild(Member mem) throws NodeException {
		if (mem.isImmutable()) {
			removeFromContainerChildren((Container2)mem);
		}
		else {
			removeFromTerminalChildren(mem);
		}
	}

	public Enumeration getChildren() {
		if (containerChildren == null) {
			// This is null when no container child was ever added. A vector emptied by removals
			// yields an empty enumeration instead.
			return null;
		}

		return containerChildren.elements();
	}

	public Enumeration getParents() {
		if (terminalChildren == null) {
			return null;
		}
		return terminalChildren.elements();
	}

	private void addToContainerChildren(Container2 child) {
		if (containerChildren == null) {
			// If this is our first container-children, lazily construct
			// containerChildren vector.
			initContainerChildren();
		}

		// indexOf uses equals, which compares names for GroupNode, so a different object with the
		// same name lands in the last branch.
		int index = containerChildren.indexOf(child);
		if (index == -1) {
			containerChildren.addElement(child);
		}
		else if ((Container2)containerChildren.elementAt(index) == child) {
			return;
		}
		else {
			// Replacing them for now.
			ErrorLogger.report("NonTerminalNode.addToContainerChildren"
				,ErrorLevel.ERROR,
				ErrorCategory.GENERAL,
					"NonTerminalNode.addToContainerChildren: replacing child of "
					+ getName() + " with different child " + child.getName() +
					".");
			// The new child takes the old one's position, so search order is kept.
			containerChildren.setElementAt(child, index);
		}
	}

	private void removeFromContainerChildren(Container2 child) throws NodeException {

		if (containerChildren != null) {
			if (containerChildren.removeElement(child)) {
				return;
			}
		}

		String message = "NonTerminalNode.removeFromContainerChildren: Attempted to"
			+ " remove nonexistent child node " + child.getName() +
			" from " + getName();
		ErrorLogger.report("NonTerminalNode.removeFromContainerChildren"
			,ErrorLevel.ERROR,

			ErrorCategory.GENERAL,
			message);
		throw new NodeException(message);
	}

	private void removeFromTerminalChildren(Member child) throws NodeException {

		if (terminalChildren != null) {
			// if we succeed, success
			if (terminalChildren.remove(child.getName()) != null) {
				return;
			}
		}

		String message = "NonTerminalNode.removeFromTerminalChildren: Attempted to " +
			"remove nonexistent child node " + child.getName() +
			" from " + getName();
		ErrorLogger.report("NonTerminalNode.removeFromTerminalChildren"
			,ErrorLevel.ERROR,

			ErrorCategory.GENERAL,
			message);
		throw new NodeException(message);
	}

	private void initContainerChildren() {
		containerChildren = new Vector(1);
	}

	private void addToTerminalChildren(Member child) {
		Member prev = null;

		if (terminalChildren == null) {
			initTerminalChildren();
		}
		else {
			prev = (Member)terminalChildren.get(child.getName());
		}
		// Re-adding the same object does nothing. A different object under the same name is logged
		// and then replaces the old one.
		if (child != prev) {
			if (prev != null) {
				// Replacing them for now.
				ErrorLogger.report("NonTerminalNode.addToTerminalChildren"
				,ErrorLevel.ERROR,
				ErrorCategory.GENERAL,
					"NonTerminalNode.addToTerminalChildren: replacing child of "
					+ getName() + " with different child " + child.getName() +
					".");
			}
			terminalChildren.put(child.getName(), child);
		}
	}

	private void initTerminalChildren() {
		terminalChildren = new Hashtable(5);
	}
	public boolean isImmutable() {
		return true;
	}
}
