package calrira.date;

import java.util.Vector;

/** A class which keeps a registry of unit formatters to be used by the Julian date class.
 *
 */
public class DefaultUnitRegistry implements UnitRegistry
{
	private Vector sources;
	
	public DefaultUnitRegistry()
	{
		sources = new Vector();
	}

	/**
	 * Sources are searched in the order added; the first non-null formatter wins, and null means
	 * no source knows the unit.
	 */
	public JulianDateFormatter findUnit(String name)
	{
		int size = sources.size();
		int i;
		
		JulianDateFormatter tempDF;
		
		for (i=0; i<size; i++)
		{
			tempDF = ((UnitSource) sources.elementAt(i)).unitFor(name);
			
			if (tempDF != null)
				return tempDF;				
		}
		
		// Ran out of sources that knew about this unit.
		
		return null;
	}
	
	public void addSource(UnitSource newSource)
	{
		sources.addElement(newSource);
	}
}
