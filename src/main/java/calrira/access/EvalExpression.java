/*
 * Marker type: a Resource that adds no members of its own.
 */
package calrira.access;

public interface EvalExpression extends Resource { }
