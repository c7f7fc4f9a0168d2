/*
 * Resolves a string by asking the first registry and falling back to the second only when the
 * first returns null, casting the entry found to Resource.
 */
package calrira.access;

public class ChainedLookup implements Lookup {
	private Registry first;
	private Registry second;

	ChainedLookup(Registry first, Registry second) {
		this.first = first;
		this.second = second;
	}

	public Resource lookup(String resource) {
		Resource out;
		if ((out = (Resource)first.getEntry(resource)) != null) {
			return out;
		}
		return (Resource)second.getEntry(resource);
	}
}
