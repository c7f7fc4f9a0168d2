package calrira.access;

/**
*	Interface facilitates the resolution of a string to
*	a resource.
*/
public interface Lookup {
	/**
	 * Implementations may return null when nothing matches, as ChainedLookup does.
	 */
	public Resource lookup(String resource);
}
