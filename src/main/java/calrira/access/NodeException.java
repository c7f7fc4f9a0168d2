package calrira.access;

/**
 ** This exception indicates an invalid operation on a Node.
 **
 */
public class NodeException extends Exception {


	/**
	 * Thrown when a node operation cannot proceed, such as removing a child that is absent.
	 */
	public NodeException(String message) {
		super(message);
	}
}
