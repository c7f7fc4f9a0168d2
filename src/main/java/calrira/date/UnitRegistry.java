package calrira.date;

/** A class which keeps a registry of unit formatters to be used by the Julian date class.
 *
 */
public interface UnitRegistry
{
	/**
	 * Returns null when no registered source provides the named unit.
	 */
	public JulianDateFormatter findUnit(String name);
	public void addSource(UnitSource newSource);
}
