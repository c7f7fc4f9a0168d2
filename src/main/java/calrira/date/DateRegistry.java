package calrira.date;

/** A class which keeps a registry of constant date values available in Calrira.
 */
public interface DateRegistry
{
  /**
   * Returns null when no registered source recognizes the identifier.
   */
  public JulianDate  parse(String id);
  public void        addSource(DateSource newSource);
  public DateSource  findSource(String name);
} // DateRegistry
