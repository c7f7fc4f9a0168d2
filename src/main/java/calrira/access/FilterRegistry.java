/*
 * Holds filters, asks whether a name in a dimension is filtered, and removes filters by dimension.
 */
package calrira.access;

import java.util.Enumeration;

public interface FilterRegistry {
    public boolean isFiltered(String dimension,String name);
    public void    addFilter(Filter filt);
    public void    removeFilter(String dimension);
    public Enumeration getFilters();
}
