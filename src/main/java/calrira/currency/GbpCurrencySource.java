/*
 * Specializes CurrencySource for British pounds: the constructor passes the code "GBP" and the
 * given pound quantity to the superclass.
 */
package calrira.currency;

import calrira.source.CurrencySource;
import calrira.units.Quantity2;

/**
 * Provides the currency units with their exchange rates in British pounds,
 * fetched and cached like those of CurrencySource.
 */
public class GbpCurrencySource extends CurrencySource {

   public GbpCurrencySource(Quantity2 gbp) {
      super("GBP", gbp);
   }

   public String getName() {
      return "GbpCurrencySource";
   }
}
