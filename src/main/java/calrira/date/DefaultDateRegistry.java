package calrira.date;

import java.util.Vector;

/** A class which keeps a registry of constant date values available in Calrira.
 */
public class DefaultDateRegistry implements DateRegistry
{
    private Vector providers;

    public DefaultDateRegistry()
    {
        providers = new Vector(5);

        // Registered first, so the default source answers before any source added later.
        addSource(new DefaultDateSource());
    }

    /**
     * Sources are asked in registration order and the first non-null answer wins; null means no
     * source knows the identifier.
     */
    public JulianDate parse(String identifier)
    {
        int numProviders = providers.size();
        int i;

        for (i=0; i<numProviders; i++)
        {
            JulianDate tempValue = ((DateSource) providers.elementAt(i)).valueFor(identifier);

            if (tempValue!=null)
                return tempValue;
        }

        // Ran out of providers that knew about this value:

        return null;
    }

    public void addSource(DateSource newProvider)
    {
        providers.addElement(newProvider);
    }

    /**
     * Matches getName exactly and case-sensitively, so every registered source must return a
     * non-null name. Returns null if none matches.
     */
    public DateSource findSource(String name)
    {
        int numProviders = providers.size();

        for (int i=0; i<numProviders; i++)
        {
            DateSource tempProvider = (DateSource) providers.elementAt(i);

            if (tempProvider.getName().equals(name))
                return tempProvider;
        }

        return null;

    } // findSource
}
