/*
 * Named table that holds only ClassDeclaration values; add casts each value, so a value of any
 * other type fails with ClassCastException.
 */
package calrira.runtime;

/**
 * A named table of interface declarations.
 */
public class InterfaceTable extends calrira.units.NamedTable
{
    public InterfaceTable(String name)
    {
        super(name);
    }

    public void add(String key, Object value)
    {
        super.add(key, (ClassDeclaration) value);
    }

    public Object get(String key)
    {
        return super.get(key);
    }
}
