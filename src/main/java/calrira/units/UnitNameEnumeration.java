package calrira.units;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class UnitNameEnumeration implements Enumeration {
  /**
   * This is used to signify the current position of the enumeration.
   */
  private int index;

  private Enumeration currentNames;
  /**
   * The list of providers whose names are enumerated.
   */
  private ProviderList table;

  protected UnitNameEnumeration(ProviderList table) {
    // The enumeration starts at the beginning.
    this.table = table;
    // index starts at -1 so that the first advance moves to provider 0.
    index = -1;
    advance();
  }

  // Note that this code is not thread-safe!
  public boolean hasMoreElements() {
    if (currentNames != null && currentNames.hasMoreElements())
      return true;

    // hasMoreElements can advance the position, so it changes state.
    advance();

    if (index >= table.size())
      return false;
    else
      return true;
  }

  public String nextName() {
    if (currentNames != null && currentNames.hasMoreElements()) {
      return (String) currentNames.nextElement();
    }
    
    advance();

    if (index >= table.size())
      throw new java.util.NoSuchElementException(
          "BasicManager.java.ObjectEnumeration.nextElement:  no more units exist. ");
    else
      return (String) currentNames.nextElement();
  }

  /**
   * Moves to the next provider that has at least one name, skipping null providers and empty
   * enumerations.
   */
  private void advance() {
    // Do nothing if we're already past the end
    if (index >= table.size())
      return;

    UnitProvider currentProvider = null;
    // Advance index while we haven't reached the last element
    while (index < table.size() - 1) {
      index++;
      currentProvider = table.elementAt(index);
      if (currentProvider != null) {
        currentNames = currentProvider.entries();
        // If there's an element to return, exit the loop, use the
        // value for the next call to nextElement
        if (currentNames != null && currentNames.hasMoreElements())
          return;
      }
    }

    // When no provider is left, index ends at table.size() and currentNames is null, so later
    // calls stop at once.
    index++;
    currentNames = null;
  }

  /**
   * Required by the Enumeration interface; delegates to nextName.
   */
  public Object nextElement() {
    return nextName();
  }
}
