/*
 * Specializes CurrencySource for US dollars: the constructor passes the code "USD" and the given
 * dollar quantity to the superclass.
 */
package calrira.currency;

import calrira.source.CurrencySource;
import calrira.units.Quantity2;

/**
 * Provides the currency units with their exchange rates in US dollars,
 * fetched and cached like those of CurrencySource.
 */
public class UsdCurrencySource extends CurrencySource {

   public UsdCurrencySource(Quantity2 usd) {
      super("USD", usd);
   }

   public String getName() {
      return "UsdCurrencySource";
   }
}
