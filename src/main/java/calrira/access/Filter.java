/*
 * Tests whether a name in a given dimension matches, and reports the filter's own name.
 */
package calrira.access;

public interface Filter {
    public boolean matches(String dimension,String name);
    public String  getName();
}
