package calrira.access;

/**
 * Marker for members that permissions can be granted on; it adds nothing to Member.
 */
public interface Resource extends Member {
}
