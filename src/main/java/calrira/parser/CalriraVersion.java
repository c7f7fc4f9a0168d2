package calrira.parser;

public class CalriraVersion
{
	/**
	 * Calrira.parseArguments reads this field by reflection. Renaming the class or the field makes
	 * -v print an error instead.
	 */
	public final static String VERSION = "2011-07-02";
}
