/*
 * Names an entity by a plain string, so permissions can refer to it.
 */
package calrira.access;

/**
 * Anything that permissions can refer to by name: principals, resources and their collections.
 */
public interface Named {
    public String getName();
}
