/*
 * Builds a table of currency units from a fixed list of country, currency-name and code triples,
 * and gives each code one lazily priced unit whose number is an exchange rate against the base
 * currency. Names resolve to codes through codeByName, and codes resolve to units through
 * unitByCode; lookupUnit, get and entries read only these two tables once the constructor has
 * filled them. A unit fetches its rate over HTTP on demand and keeps it for cacheMillis. It takes
 * the rate from a bundled cache file instead when the class is set offline, when the download
 * fails, or when the response holds no rate. The cache table and the offline flag are static, so
 * all instances share them.
 */
package calrira.source;

import calrira.interval.DecimalNumber;
import calrira.interval.NumericException;
import calrira.interval.NumericMath;
import calrira.interval.RealValue;
import calrira.interval.SmallInteger;
import calrira.expr.Environment;
import calrira.expr.EnumerationStacker;
import calrira.expr.NumericExpression;
import calrira.units.Exponents;
import calrira.units.Quantity2;
import calrira.units.ResolverTable;
import calrira.units.UnitMath;
import calrira.units.UnitMath2;
import calrira.units.UnitProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/** Provides currency units whose exchange rates are downloaded from the
    internet in real time, falling back to a cached table of rates. */
public class CurrencySource implements UnitProvider {

   /** Milliseconds used for caching a found rate if it is looked up because
     * of an online lookup. */
   private long cacheMillis = 60 * 60 * 1000;  // One hour;

   /** The code of the base currency */
   private String baseCurrency;
   
   /** The Quantity2 whose dimensions are given to the generated units */
   private Quantity2 dimensionSource;

   /** The Quantity2 by which gold, silver, etc. are scaled.  Their units
     * are 1 / scaleSource. */
   private Quantity2 scaleSource;
   
   /**
    * codeByName maps normalized names and aliases to currency codes, and unitByCode maps each code
    * to its single WebRateUnit; only construction fills them.
    */
   private Hashtable codeByName;
   private Hashtable unitByCode;
   /**
    * Non-null only while addAllCurrencies runs: it maps a raw currency name to the first code
    * given with it and to how many addCurrency calls used that name.
    */
   private Hashtable pendingNames;
   
   /** Remember the environment used to construct this CurrencySource.  We only use
     * it for its ResolverTable, to check which names are already known units. */
   private Environment environment;

   /**
    * The two tables must exist before addAllCurrencies fills them, and addScaledUnits must run
    * after it because it needs the USD unit to be registered already. dimensionSource must not be
    * null, since every unit created here calls its getUnit.
    */
   public CurrencySource(String baseCurrency, Quantity2 dimensionSource, Quantity2 scaleSource, Environment env) {
      this.baseCurrency = baseCurrency;
      this.dimensionSource = dimensionSource;
      this.scaleSource = scaleSource;
      this.environment = env;
      unitByCode = new Hashtable<String,CurrencySource.WebRateUnit>();
      codeByName = new Hashtable<String,String>();  // Maps to unitByCode
      addAllCurrencies();
      addScaledUnits();
   }
   
   /**
    * A source whose rates are given in the base currency, with the
    * dimensions of baseUnit.  It has no metals, which need a troy ounce, and
    * no aliases from currency names, which need an environment to check
    * against the known units.
    */
   protected CurrencySource(String baseCurrency, Quantity2 baseUnit) {
      // A null scale source makes addScaledUnits return at once, so there are no metals, and a
      // null environment makes addSpacedAliases drop the pending names without adding any aliases.
      // baseQuantity is only assigned once the delegated constructor has returned, and it is read
      // only when a unit's number is requested.
      this(baseCurrency, baseUnit, null, null);
      this.baseQuantity = baseUnit;
   }

   /** If not null, every rate is multiplied by the number of this unit, so
     * that rates in the base currency become values in the units of its
     * dimension. */
   private Quantity2 baseQuantity = null;

   /** Define the amount of time (in milliseconds) for which we will 
     * cache web-bassed conversion rates. */
   public void setCacheMillis(long ms) {
      // The new value governs the next cache check of every unit of this source, including rates
      // already fetched; zero or less makes practically every read go back to the network, or to
      // the cache file when offline.
      cacheMillis = ms;
   }

   public String getName() {
      return "CurrencySource";
   }

   public Enumeration entries() {
      // Yields the keys of both tables, so callers receive code and name strings, not units.
      EnumerationStacker stk = new EnumerationStacker();
      stk.push(unitByCode.keys());
      stk.push(codeByName.keys());
      return stk;
   }

   /** Finds a unit by name */
   public Quantity2 lookupUnit(String name) {
      // Names are tried before codes: "Japan" maps to "JPY" and returns that unit, while "JPY"
      // itself is not a name and is found directly in unitByCode; a string matching neither
      // returns null.
      String code = (String)codeByName.get(name);
      WebRateUnit ret = null;
      if (code != null) {
         ret = (WebRateUnit) unitByCode.get(code);
      }
      else {
         // Try it as a code (that didn't match some unusual abbreviation)
         ret = (WebRateUnit) unitByCode.get(name);
      }
      
      return ret;
   }
   
   
   /**
    * Adds one name for a code that has no country entry; the first registration of a name wins,
    * and a repeat only prints a message. The unit is created only if the code has none yet, with
    * dimensionSource's dimensions combined with scale's units and scale's number as a rate
    * multiplier.
    */
   private void addDerivedUnit(String fullName, String unitName, Quantity2 scale) {
      fullName = normalizeName(fullName);
      if (codeByName.get(fullName) == null)
         codeByName.put(fullName, unitName);      
      else
         System.out.println("Duplicate units for " + fullName);
      
      if (unitByCode.get(unitName) == null)
         unitByCode.put(unitName, new WebRateUnit(unitName, dimensionSource.getUnit(), scale));
   }
   

   /** Add a currency to the Hashtables. */
   private void addCurrency(String country, String currency, String abbrev) {
      // Normalized first, so "Guinea-Bissau" is stored as "Guinea_Bissau".
      country = normalizeName(country);
      boolean obsoleteUnit = false;

      // Names marked "OBSOLETE", such as "Austria OBSOLETE", are not stored alone or with the
      // "_currency" suffix. That leaves only the joined form "Austria_OBSOLETE_Schilling" pointing
      // to the old code, while plain "Austria" goes to the euro entry.
      if (country.indexOf("OBSOLETE") != -1)
         obsoleteUnit = true;
         
      if (!obsoleteUnit) {
         if (codeByName.get(country) == null)
            codeByName.put(country, abbrev);
         else
            System.out.println("Duplicate units for " + country);
      }

      // For "France", "Euro", "EUR" three names point to EUR: "France", "France_Euro" and
      // "France_currency". A null currency, as for "€", stores only the bare name. In every case
      // the first registration of a name keeps it, and later ones just print "Duplicate units".
      if (country != null && currency != null) {
         String countryCurr = country + "_" + currency;
         countryCurr = normalizeName(countryCurr);
         if (codeByName.get(countryCurr) == null)
            codeByName.put(countryCurr, abbrev);
         else
            System.out.println("Duplicate units for " + countryCurr);
         
         if (!obsoleteUnit) {
            String countryCoin = country + "_currency";
            countryCoin = normalizeName(countryCoin);
            if (codeByName.get(countryCoin) == null)
               codeByName.put(countryCoin, abbrev);
            else
               System.out.println("Duplicate units for " + countryCoin);
         }
      }
      
      // This counts calls, not distinct codes: "Euro" is passed many times, always with EUR, and
      // still ends with a count above one, so it gets no alias, while "Yen" is passed once and
      // keeps JPY. The stored code is the first one given for that name.
      if (pendingNames != null && currency != null) {
         NameCount nc = (NameCount) pendingNames.get(currency);
         if (nc == null) 
            pendingNames.put(currency, new NameCount(abbrev));
         else
            nc.increment();
      }
      
      // Each code gets one unit, shared by every name that maps to it; later calls with the same
      // code reuse the first unit.
      if (unitByCode.get(abbrev) == null)
         unitByCode.put(abbrev, new WebRateUnit(abbrev, dimensionSource.getUnit()));
      
   }

   /**
    * Replaces spaces, slashes, hyphens and apostrophes with underscores and keeps every other
    * character, accents included: "Côte d'Ivoire" becomes "Côte_d_Ivoire" and "Congo/Kinshasa"
    * becomes "Congo_Kinshasa". The name must not be null.
    */
   private String normalizeName(String name) {
      return name.replace(' ', '_').replace('/', '_').replace('-', '_').replace('\'', '_');
   }

   /** A list of ISO 4217 Currency codes. */
   private void addAllCurrencies() {
      // pendingNames is a Hashtable that maps currency names to the code
      // and the number of currencies using that name.  Then names that
      // aren't ambiguous can be added as underscore-separated constants.
      // It will be nulled out at the end.
      pendingNames = new Hashtable();
            
      // Entries are processed in order, and each name keeps the code of its first registration;
      // entries such as "euro" or "€" only add further names for a code already present.
      addCurrency("Abkhazia", "Ruble", "RUB");
      addCurrency("Afghanistan", "Afghani", "AFN");
      addCurrency("Åland Islands", "Euro", "EUR");
      addCurrency("Albania","Lek","ALL");
      addCurrency("Algeria","Dinar","DZD");
      addCurrency("America", "Dollar", "USD");
      addCurrency("American Samoa", "United States Dollar", "USD");
      addCurrency("Andorra", "Euro", "EUR");
      addCurrency("Angola", "Kwanza", "AOA");
      addCurrency("Anguilla", "East Caribbean Dollar", "XCD");
      addCurrency("Antigua and Barbuda", "East Caribbean Dollar", "XCD");
      addCurrency("Argentina", "Peso", "ARS");
      addCurrency("Armenia","Dram","AMD");
      addCurrency("Aruba", "Guilder", "AWG");
      addCurrency("Ashmore and Cartier Islands", "Australia Dollar", "AUD");
      addCurrency("Australia", "Dollar", "AUD");
      addCurrency("Australian Antarctic Territory", "Dollar", "AUD");
      addCurrency("Austria OBSOLETE", "Schilling", "ATS");
      addCurrency("Austria", "Euro", "EUR");
      addCurrency("Azerbaijan", "Manat", "AZN");
      addCurrency("Azores", "Euro", "EUR");
      addCurrency("Bahamas","Dollar","BSD");
      addCurrency("Bahrain","Dinar","BHD");
      addCurrency("Bajan", "Dollar", "BBD");  // Barbados nickname
      addCurrency("Balearic Islands", "Euro", "EUR");
      addCurrency("Bangladesh","Taka","BDT");
      addCurrency("Barbados","Dollar","BBD");
      addCurrency("Belarus","Ruble","BYR");
      addCurrency("Belgium OBSOLETE","Franc","BEF");
      addCurrency("Belgium", "Euro", "EUR");
      addCurrency("Belize", "Dollar", "BZD");
      addCurrency("Benin", "Communauté Financière d'Afrique Franc", "XOF");
      addCurrency("Bermuda","Dollar","BMD");
      addCurrency("Bhutan","Ngultrum","BTN");
      addCurrency("Bolivia","Boliviano","BOB");
      addCurrency("Bonaire", "Netherlands Antilles Guilder", "ANG");
      addCurrency("Bosnia and Herzegovina", "Convertible Mark", "BAM");
      addCurrency("Bosnia", "Convertible Mark", "BAM");  // nickname
      addCurrency("Botswana", "Pula", "BWP");
      addCurrency("Bouvet Island", "Krone", "NOK");
      addCurrency("Brazil","Real","BRL");
      addCurrency("Britain","Pound","GBP");
      addCurrency("British Antarctic Territory", "Pound", "GBP");
      addCurrency("British Indian Ocean Territory", "Dollar", "USD");
      addCurrency("British Virgin Islands", "United States Dollar", "USD");
      addCurrency("Brunei","Dollar","BND");
      addCurrency("Bulgaria", "Lev", "BGN");
      addCurrency("Burkina Faso", "Communauté Financière d'Afrique Franc", "XOF");
      addCurrency("Burma", "Kyat", "MMK");
      addCurrency("Burundi", "Franc", "BIF");
      addCurrency("Cambodia","Riel","KHR");
      addCurrency("Cameroon","Coopération financière en Afrique centrale Franc", "XAF");
      addCurrency("Canada","Dollar","CAD");
      addCurrency("Canary Islands", "Euro", "EUR");
      addCurrency("Cape Verde", "Escudo", "CVE");
      addCurrency("Cayman Islands", "Dollar", "KYD");
      addCurrency("Central African Republic", "Coopération financière en Afrique centrale Franc", "XAF");
      addCurrency("Chad", "Coopération financière en Afrique centrale Franc", "XAF");
      addCurrency("Channel Islands", "Pound", "GBP");
      addCurrency("Chile", "Peso", "CLP");
      addCurrency("China", "Yuan Renminbi", "CNY");
      addCurrency("Christmas Island", "Australia Dollar", "AUD");
      addCurrency("Cocos", "Australia Dollar", "AUD");
      addCurrency("Colombia","Peso","COP");
      // Entries with a null currency register only their own normalized name and are not counted
      // for aliases.
      addCurrency("Coopération financière en Afrique centrale Franc", null, "XAF");
      addCurrency("Communauté Financière d'Afrique Franc", null, "XOF");
      addCurrency("Comoros", "Franc", "KMF");
      addCurrency("Comptoirs Français du Pacifique Franc", null, "XPF");
      addCurrency("Congo/Brazzaville", "Coopération financière en Afrique centrale Franc", "XAF");
      addCurrency("Congo/Kinshasa", "Franc", "CDF");
      addCurrency("Cook Islands", "New Zealand Dollar", "NZD");
      addCurrency("Coral Sea Islands", "Australia Dollar", "AUD");
      addCurrency("Costa Rica", "Colon", "CRC");
      addCurrency("Côte d'Ivoire", "Communauté Financière d'Afrique Franc", "XOF");
      addCurrency("Ivory Coast", "Communauté Financière d'Afrique Franc", "XOF");  // Alternative name
      addCurrency("Croatia", "Kuna", "HRK");
      addCurrency("Cuba","Peso","CUP");
      addCurrency("Curaçao", "Netherlands Antilles Guilder", "ANG");
      addCurrency("Cyprus OBSOLETE","Pound","CYP");
      addCurrency("Cyprus", "Euro", "EUR");
      addCurrency("Czech Republic", "Koruna", "CZK");
      addCurrency("Denmark","Krone","DKK");
      addCurrency("Djibouti", "Franc", "DJF");
      addCurrency("Dominica", "East Caribbean Dollar", "XCD");
      addCurrency("Dominican Republic","Peso","DOP");
      addCurrency("Dutch OBSOLETE","Guilder","NLG");
      addCurrency("Dutch", "Euro", "EUR");
      addCurrency("East Caribbean Dollar", null, "XCD");
      addCurrency("East Timor","Dollar","USD");
      addCurrency("Ecuador","United States Dollar","USD");
      addCurrency("Egypt","Pound","EGP");
      addCurrency("El Salvador", "Colon", "SVC");
      addCurrency("England","Pound","GBP");
      addCurrency("Equatorial Guinea","Coopération financière en Afrique centrale Franc","XAF");
      addCurrency("Eritrea", "Nakfa", "ERN");
      addCurrency("Estonia", "Kroon", "EEK");
      addCurrency("Ethiopia", "Birr", "ETB");
      addCurrency("Euro", null, "EUR");
      addCurrency("euro", null, "EUR");
      addCurrency("€", null, "EUR");
      addCurrency("Europa Island", "Euro", "EUR");
      addCurrency("European Union", "Euro", "EUR");
      addCurrency("Falkland Islands", "Pound", "FKP");
      addCurrency("Faroe Islands", "Denmark Krone", "DKK");
      addCurrency("Fiji", "Dollar", "FJD");
      addCurrency("Finland OBSOLETE","Markka","FIM");
      addCurrency("Finland", "Euro", "EUR");
      addCurrency("France OBSOLETE", "Franc", "FRF");
      addCurrency("France", "Euro", "EUR");
      addCurrency("French Guiana OBSOLETE", "France Franc", "FRF");
      addCurrency("French Guiana", "Euro", "EUR");
      addCurrency("French Polynesia", "Comptoirs Français du Pacifique Franc", "XPF");
      addCurrency("French Southern and Antarctic Lands", "Euro", "EUR");
      addCurrency("Gabon", "Coopération financière en Afrique centrale Franc", "XAF");
      addCurrency("Gambia", "Dalasi", "GMD");
      addCurrency("Gaza Strip", "Israel New Sheqel", "ILS");
      addCurrency("Georgia","Lari","GEL");
      addCurrency("Germany", "Euro", "EUR");
      addCurrency("Germany OBSOLETE", "Deutsche Mark", "DEM");
      addCurrency("Ghana", "Cedi", "GHS");
      addCurrency("Gibraltar", "Pound", "GIP");
      addCurrency("Great Britain", "Pound", "GBP");
      addCurrency("Greece OBSOLETE","Drachma","GRD");
      addCurrency("Greece", "Euro", "EUR");
      addCurrency("Greenland", "Denmark Krone", "DKK");
      addCurrency("Grenada", "East Caribbean Dollar", "XCD");
      addCurrency("Guadeloupe OBSOLETE", "France Franc", "FRF");
      addCurrency("Guadeloupe", "Euro", "EUR");
      addCurrency("Guam","United States Dollar","USD");
      addCurrency("Guatemala", "Quetzal", "GTQ");
      addCurrency("Guernsey", "Pound", "GBP");
      addCurrency("Guinea", "Franc", "GNF");
      addCurrency("Guinea-Bissau","Communauté Financière d'Afrique Franc","XOF");
      addCurrency("Guyana","Dollar","GYD");
      addCurrency("Haiti","Gourde","HTG");
      addCurrency("Heard Island and McDonald Islands", "Dollar", "AUD");
      addCurrency("Herzegovina", "Convertible Mark", "BAM");
      addCurrency("Holy See OBSOLETE", "Lira", "VAL");
      addCurrency("Holy See", "Euro", "EUR");
      addCurrency("Honduras", "Lempira", "HNL");
      addCurrency("Hong Kong","Dollar","HKD");
      addCurrency("Hungary", "Forint", "HUF");
      addCurrency("Iceland", "Krona", "ISK");
      addCurrency("India","Rupee","INR");
      addCurrency("Indonesia", "Rupiah", "IDR");
      addCurrency("International Monetary Fund Special Drawing Right", null, "XDR");
      addCurrency("Iran","Rial","IRR");
      addCurrency("Iraq", "Dinar", "IQD");
      addCurrency("Ireland", "Euro", "EUR");
      addCurrency("Ireland OBSOLETE", "Punt", "IEP");
      addCurrency("Islas Malvinas", "Pound", "FKP");
      addCurrency("Isle of Man", "Pound", "GBP");
      addCurrency("Israel","New Sheqel","ILS");
      addCurrency("Italy", "Euro", "EUR");
      addCurrency("Italy OBSOLETE", "Lira", "ITL");
      addCurrency("Jamaica","Dollar","JMD");
      addCurrency("Japan","Yen","JPY");
      addCurrency("¥", null, "JPY");
      addCurrency("Jersey", "Pound", "GBP");
      addCurrency("Jordan", "Dinar", "JOD");
      addCurrency("Juan de Nova", "Euro", "EUR");
      addCurrency("Kazakhstan", "Tenge", "KZT");
      addCurrency("Kenya", "Shilling", "KES");
      addCurrency("Kiribati", "Australia Dollar", "AUD");
      addCurrency("Kosovo", "Euro", "EUR");
      addCurrency("Kuwait", "Dinar", "KWD");
      addCurrency("Kyrgyzstan", "Som", "KGS");
      addCurrency("Laos","Kip","LAK");
      addCurrency("Latvia", "Lats", "LVL");
      addCurrency("Lebanon","Pound","LBP");
      addCurrency("Lesotho", "Loti", "LSL");
      addCurrency("Liberia","Dollar","LRD");
      addCurrency("Libya", "Dinar", "LYD");
      addCurrency("Liechtenstein", "Switzerland Franc", "CHF");
      addCurrency("Lithuania", "Litas", "LTL");
      addCurrency("Luxembourg", "Euro", "EUR");
      addCurrency("Luxembourg OBSOLETE", "Franc", "LUF");
      addCurrency("Macau", "Pataca", "MOP");
      addCurrency("Macedonia", "Denar", "MKD");
      addCurrency("Madagascar", "Ariary", "MGA");
      addCurrency("Madeira Islands", "Euro", "EUR");
      addCurrency("Malawi","Kwacha","MWK");
      addCurrency("Malaysia","Ringgit","MYR");
      addCurrency("Maldives", "Rufiyaa", "MVR");
      addCurrency("Mali","Communauté Financière d'Afrique Franc","XOF");
      addCurrency("Malta", "Euro", "EUR");
      addCurrency("Malta OBSOLETE", "Lira", "MTL");
      addCurrency("Malvinas", "Pound", "FKP");
      addCurrency("Marshall Islands","United States Dollar","USD");
      addCurrency("Martinique", "Euro", "EUR");
      addCurrency("Mauritania", "Ouguiya", "MRO");
      addCurrency("Mauritius", "Rupee", "MUR");
      addCurrency("Mayotte", "Euro", "EUR");
      addCurrency("Mexico","Peso","MXN");
      addCurrency("Micronesia","United States Dollar","USD");
      addCurrency("Midway Islands","United States Dollar","USD");
      addCurrency("Moldova", "Leu", "MDL");
      addCurrency("Monaco", "Euro", "EUR");
      addCurrency("Mongolia", "Tugrik", "MNT");
      addCurrency("Montenegro", "Euro", "EUR");
      addCurrency("Montserrat", "East Caribbean Dollar", "XCD");
      addCurrency("Morocco", "Dirham", "MAD");
      addCurrency("Mozambique","Metical","MZN");
      addCurrency("Myanmar","Kyat","MMK");
      addCurrency("Namibia","Dollar","NAD");
      addCurrency("Nauru", "Australia Dollar", "AUD");
      addCurrency("Nepal","Rupee","NPR");
      addCurrency("Netherlands Antilles", "Guilder", "ANG");
      addCurrency("Netherlands", "Euro", "EUR");
      addCurrency("Netherlands OBSOLETE","Guilder","NLG");
      addCurrency("New Caledonia", "Comptoirs Français du Pacifique Franc", "XPF");
      addCurrency("New Zealand", "Dollar", "NZD");
      addCurrency("Nicaragua","Gold Cordoba","NIO");
      addCurrency("Niger","Communauté Financière d'Afrique Franc","XOF");
      addCurrency("Nigeria", "Naira", "NGN");
      addCurrency("Niue", "New Zealand Dollar", "NZD");
      addCurrency("Norfolk Island", "Australia Dollar", "AUD");
      addCurrency("North Korea", "Won", "KPW");
      addCurrency("Northern Cyprus", "New Turkish Lira", "TRY");
      addCurrency("Northern Mariana Islands","United States Dollar","USD");
      addCurrency("Norway","Krone","NOK");
      addCurrency("Oman","Rial","OMR");
      addCurrency("Pakistan","Rupee","PKR");
      addCurrency("Palau","United States Dollar","USD");
      addCurrency("Panama","Balboa","PAB");
      addCurrency("Papua New Guinea", "Kina", "PGK");
      addCurrency("Paraguay","Guarani","PYG");
      addCurrency("Peru","Nuevo Sol","PEN");
      addCurrency("Philippines","Peso","PHP");
      addCurrency("Pitcairn", "New Zealand Dollar", "NZD");
      addCurrency("Poland","Zloty","PLN");
      addCurrency("Portugal", "Euro", "EUR");
      addCurrency("Portugal OBSOLETE", "Escudo", "PTE");
      addCurrency("Puerto Rico","United States Dollar","USD");
      addCurrency("Qatar","Rial","QAR");
      addCurrency("Reunion", "Euro", "EUR");
      addCurrency("Romania", "New Leu", "RON");
      addCurrency("Russia", "Ruble", "RUB");
      addCurrency("Rwanda", "Franc", "RWF");
      addCurrency("Saba", "Netherlands Antilles Guilder", "ANG");
      addCurrency("Saint-Barthélemy", "Euro", "EUR");
      addCurrency("Saint Helena", "Pound", "SHP");
      addCurrency("Saint Kitts and Nevis", "East Caribbean Dollar", "XCD");
      addCurrency("Saint Lucia", "East Caribbean Dollar", "XCD");
      addCurrency("Saint Pierre and Miquelon", "Euro", "EUR");
      addCurrency("Saint Vincent and The Grenadines", "East Caribbean Dollar", "XCD");
      addCurrency("Saint Martin", "Euro", "EUR");
      addCurrency("Samoa", "Tala", "WST");
      addCurrency("San Marino", "Euro", "EUR");
      addCurrency("São Tome and Principe", "Dobra", "STD");
      addCurrency("Saudi Arabia","Riyal","SAR");
      addCurrency("Scotland","Pound","GBP");
      addCurrency("Seborga", "Euro", "EUR");
      addCurrency("Senegal","Communauté Financière d'Afrique Franc","XOF");
      addCurrency("Serbia", "Dinar", "RSD");
      addCurrency("Seychelles","Rupee","SCR");
      addCurrency("Sierra Leone","Leone","SLL");
      addCurrency("Singapore", "Dollar", "SGD");
      addCurrency("Sint Eustatius", "Netherlands Antilles Guilder", "ANG");
      addCurrency("Sint Maarten", "Netherlands Antilles Guilder", "ANG");
      addCurrency("Slovakia OBSOLETE", "Koruna", "SKK");
      addCurrency("Slovakia", "Euro", "EUR");
      addCurrency("Slovenia OBSOLETE", "Tolar", "SIT");
      addCurrency("Slovenia", "Euro", "EUR");
      addCurrency("Solomon Islands", "Dollar", "SBD");
      addCurrency("Somalia", "Shilling", "SOS");
      addCurrency("South Africa","Rand","ZAR");
      addCurrency("South Georgia", "United Kingdom Pound", "GBP");
      addCurrency("South Korea", "Won", "KRW");
      addCurrency("South Ossetia", "Ruble", "RUB");
      addCurrency("South Sandwich Islands", "United Kingdom Pound", "GBP");
      addCurrency("Spain","Euro","EUR");
      addCurrency("Spain OBSOLETE","Peseta","ESP");
      addCurrency("Sri Lanka","Rupee","LKR");
      addCurrency("Sudan", "Pound", "SDG");
      addCurrency("Suriname","Dollar","SRD");
      addCurrency("Svalbard and Jan Mayen", "Norway Krone", "NOK");
      addCurrency("Swaziland", "Lilangeni", "SZL");
      addCurrency("Sweden","Krona","SEK");
      addCurrency("Switzerland","Franc","CHF");
      addCurrency("Syria","Pound","SYP");
      addCurrency("Taiwan","New Dollar","TWD");
      addCurrency("Tahiti","Comptoirs Français du Pacifique Franc","XPF");
      addCurrency("Tajikistan", "Somoni", "TJS");
      addCurrency("Tanzania","Shilling","TZS");
      addCurrency("Thailand", "Baht", "THB");
      addCurrency("Timor-Leste","Dollar","USD");
      addCurrency("Togo","Communauté Financière d'Afrique Franc","XOF");
      addCurrency("Tokelau", "New Zealand Dollar", "NZD");
      addCurrency("Tonga", "Pa'anga", "TOP");
      addCurrency("Transnistria", "Moldova Leu", "MDL");
      addCurrency("Trinidad and Tobago","Dollar","TTD");
      addCurrency("Tunisia", "Dinar", "TND");
      addCurrency("Turkey", "New Turkish Lira", "TRY");
      addCurrency("Turkmenistan", "Manat", "TMM");
      addCurrency("Turks and Caicos Islands","United States Dollar","USD");
      addCurrency("Tuvalu", "Dollar", "TVD");
      addCurrency("Uganda","Shilling","UGX");
      addCurrency("Ukraine", "Hryvna", "UAH");
      addCurrency("United Arab Emirates", "Dirham", "AED");
      addCurrency("United Kingdom", "Pound", "GBP");
      addCurrency("£", null, "GBP");
      addCurrency("United States", "Dollar", "USD");
      addCurrency("dollar", null, "USD");
      addCurrency("United States Minor Outlying Islands", "Dollar", "USD");
      addCurrency("Uruguay","Peso","UYU");
      addCurrency("Uzbekistan", "Som", "UZS");
      addCurrency("Vanuatu", "Vatu", "VUV");
      addCurrency("Vatican City", "Euro", "EUR");
      addCurrency("Vatican City OBSOLETE", "Lira", "VAL");
      addCurrency("Venezuela","Bolivar Fuerte","VEF"); 
      addCurrency("Vietnam","Dong","VND");
      addCurrency("Virgin Islands", "United States Dollar", "USD");
      addCurrency("Wake Island", "United States Dollar", "USD");
      addCurrency("Wallis and Futuna Islands", "Comptoirs Français du Pacifique Franc", "XPF");
      addCurrency("Western Sahara", "Morocco Dirham", "MAD");
      addCurrency("Western Samoa", "Tala", "WST");
      addCurrency("Yemen", "Rial", "YER");
      addCurrency("Yugoslavia", "New Dinar", "YUN");
      addCurrency("Zambia", "Kwacha", "ZMK");
      addCurrency("Zimbabwe", "Dollar", "ZWD");

      // All currencies now registered.  Currency names used by only one
      // currency are added as units with underscores.
      addSpacedAliases();
   }
   
   
   private void addScaledUnits() {
      // Returns without metals when scaleSource is null, as with the protected constructor, or
      // when USD is missing. Each metal is worth 1 / scaleSource: if scaleSource's number is 4,
      // each metal gets a multiplier of 0.25, and the reciprocal of scaleSource's unit joins its
      // dimensions.
      Quantity2 dollar = lookupUnit("USD");
      if (dollar == null || scaleSource == null)
         return;
         
      try {
         // A NumericException stops registration at that point and is printed to standard error.
         Quantity2 scale = UnitMath2.divide(NumericExpression.ONE, scaleSource);

         addDerivedUnit("Gold", "XAU", scale);
         addDerivedUnit("Palladium", "XPD", scale);
         addDerivedUnit("Platinum", "XPT", scale);
         addDerivedUnit("Silver", "XAG", scale);
      } catch (NumericException ne) {
         System.err.println("Unexpected exception in CurrencySource.initScaledUnits: " + ne);
      }
   }

   /**
    * A tally used while the currency list is read. It remembers the first code given for a
    * currency name, and it starts at one because it is created on that name's first use.
    */
   private static class NameCount {
      private String name;
      private int count;

      public NameCount(String name) {
         this.name = name;
         count = 1;
      }

      public void increment() {
         count++;
      }

      public int getCount() {
         return count;
      }

      public String getName() {
         return name;
      }
   }


   /**
    * A lazily priced currency unit: its number is the rate against the base currency, fetched and
    * cached per instance, and its unit is the dimension set fixed at construction. It reads the
    * enclosing source's baseCurrency, cacheMillis and baseQuantity on each call.
    */
   private class WebRateUnit implements Quantity2 {
      private String code;
      private Exponents scale;
      /**
       * The last rate obtained, already multiplied by baseUnit when fetched online; it stays null
       * until the first fetch or the first read of the base currency.
       */
      private RealValue rate;
      /**
       * An extra multiplier for scaled units such as metals; null for plain currencies.
       */
      private RealValue baseUnit;
      /**
       * Time of the last successful online fetch in milliseconds since the epoch; 0 means never.
       */
      private long fetchedAt;

      public WebRateUnit(String code, Exponents baseUnits) {
         this.code = code;
         this.scale = baseUnits;
         this.baseUnit = null;
         this.rate = null;
         this.fetchedAt = 0;
      }

      /**
       * A scaled unit: its dimensions are the product of scale and base's unit exponents, and
       * base's number becomes the multiplier applied to each fetched rate.
       */
      public WebRateUnit(String code, Exponents scale, Quantity2 base) {
         this.code = code;
         this.scale = UnitMath.multiply(scale, base.getUnit());
         this.baseUnit = base.getNumber();
         this.rate = null;
         this.fetchedAt = 0;
      }

      public RealValue getNumber() {
         // The rate is scaled by baseQuantity's number only for a source built with the protected
         // constructor; a rate of 1.25 and a baseQuantity number of 100 give 125. A missing rate
         // or a NumericException gives null.
         RealValue r = getRate();
         if (r == null || baseQuantity == null)
            return r;

         try {
            return NumericMath.multiply3(r, baseQuantity.getNumber());
         } catch (NumericException ne) {
            return null;
         }
      }

      /** The number of base-currency units per unit of this code. */
      private RealValue getRate() {
         URL downloadURL;

         // Use the cached rate if it's recent enough.
         if (rate != null) {
            // A rate is reused while no more than cacheMillis have passed since fetchedAt: with
            // the default of one hour, a rate fetched at time t is reused up to t + 3,600,000 ms
            // and fetched again after that.
            if ((System.currentTimeMillis() - fetchedAt) <= cacheMillis) {
               return rate;
            }
         }
         
         // The base currency is worth exactly one of itself and touches neither the network nor
         // the cache file. fetchedAt stays 0, so later calls also reach this branch.
         if (code.equals(baseCurrency)) {
            rate = SmallInteger.ONE;
            return rate;
         }
         
         // Offline rates come from the cache file on every call and are not stored in rate, so
         // switching back online takes effect at the next call.
         if (offline)
            return lookupRate(code, baseUnit);

         try {
            // The service root can be overridden with the system property calrira.services.url;
            // only the path is fixed.
            downloadURL = new URL(System.getProperty("calrira.services.url", "http://www.xe.com") + "/ucc/convert.cgi");
         } catch (MalformedURLException e) {
            // Should never happen.
            System.out.println(e);
            return null;
         }

         // The response is scanned for text like "1 EUR = 1.25 USD" when code is EUR and the base
         // is USD; the number between the marker and " USD" is the rate.
         String findStr = "1 " + code + " = ";

         DataOutputStream outbound = null;
         BufferedReader in = null;

         try {
            URLConnection con = downloadURL.openConnection();

            // Output must be enabled before getOutputStream is called, which makes the request an
            // HTTP POST of the form fields written below.
            con.setDoOutput(true);
            con.setDoInput( true );
            con.setUseCaches( false );

            // Send a browser User-Agent.
            con.setRequestProperty( "User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.0.3) Gecko/2008092417 Firefox/3.0.3" );

            outbound = new DataOutputStream( con.getOutputStream() );
            
            // Asks for one unit of the base currency converted to code, with both codes
            // URL-encoded.
            outbound.writeBytes("Amount=1&From=" + URLEncoder.encode(baseCurrency) + "&To=" + URLEncoder.encode(code) );

            outbound.flush();

            in = new BufferedReader( new InputStreamReader( con.getInputStream() ) );

            String inbound;
            while ((inbound = in.readLine()) != null) {
               // Lines without the marker, or with the marker but no later " " plus the base code,
               // are skipped, so the first line holding both gives the rate. In "1 EUR = 1,234.5
               // USD", start falls just after "= " and end at " USD", which gives "1,234.5", and
               // that becomes "1234.5" once the commas are removed.
               int loc = inbound.indexOf(findStr);
               if (loc >= 0) {
                  int end;
                  int start = loc + findStr.length();
                  end = inbound.indexOf(" " + baseCurrency, start);
                  if (end < 0)
                     continue;
                     
                  String valueStr = inbound.substring(start, end);
                  valueStr = removeCommas(valueStr);

                  rate = new DecimalNumber(valueStr);
                  
                  try {
                     // Scaled units store the multiplied rate, so the cache check above returns it
                     // without multiplying again; fetchedAt is updated only when this step
                     // succeeds.
                     if (baseUnit != null)
                        rate = NumericMath.multiply3(rate, baseUnit);
                     
                     fetchedAt = System.currentTimeMillis();
                  } catch (NumericException ne) {
                     return null;
                  }
                  
                  return rate;   
               }
            }

         } catch ( IOException e ) {  // Unable to download page
            // Any IOException, including a failed connection or an HTTP error status surfacing
            // from getInputStream, falls back to the cache file; the finally block still closes
            // both streams before the value is returned.
            return lookupRate(code, baseUnit); // in cache
         } finally {
            try {
               if (outbound != null)
                  outbound.close();
               if (in != null)
                  in.close();
            } catch (IOException ioe) {
               // ignore
            }
         }
         
         // If we get here, we downloaded the page successfully but couldn't find the exchange rate
         return lookupRate(code, baseUnit); 
      }

   	/**
   	 * The dimensions are fixed at construction and do not depend on whether a rate was found.
   	 */
   	public Exponents getUnit() {
   		return scale;
   	}
   }
   
   
   /**
    * Strips every comma, treating commas as digit-group separators: "12,345,678" is copied in the
    * pieces "12", "345" and "678" to give "12345678". A string without commas is returned
    * unchanged.
    */
   private String removeCommas(String str) {
      if (str.indexOf(',') == -1)
         return str;
         
      StringBuffer ret = new StringBuffer();
      int start = 0;
      int comma = 0;
      
      while ((comma = str.indexOf(',', start)) != -1) {
         ret.append(str.substring(start, comma));
         start = comma + 1;
      }
      
      // A trailing comma leaves start at the string's length, so nothing more is appended.
      if (start != str.length())
         ret.append(str.substring(start));

      return new String(ret);
   }
   
   
   /**
    * The flag is static, so it switches all instances at once; getRate reads it on each call that
    * finds no fresh cached rate.
    */
   private static boolean offline = false;
   
   /** Sets whether all instances are offline.  When not offline, real-time
    * values are fetched from the web site; otherwise the cached values are used.
    */
   public static void setOffline(boolean off) {
      offline = off;
   }
   
   
   /** Looks for any currency name in pendingNames that is used by only one
    * currency.  If it is not already a known unit, store the name with spaces
    * converted to underscores, and also in lower case. */
   private void addSpacedAliases() {
      // There is nothing to do once the names have been used. Without an environment there is no
      // resolver table to check, so the names are dropped without aliases.
      if (pendingNames == null)
         return;

      if (environment == null) {
         pendingNames = null;
         return;
      }
         
      Enumeration e = pendingNames.keys();
      
      ResolverTable rt = environment.getResolverTable();
      
      while (e.hasMoreElements()) {
         String key = (String) e.nextElement();
         NameCount nc = (NameCount) pendingNames.get(key);
         // Only names counted once become aliases: "Yuan Renminbi" gives "Yuan_Renminbi" and
         // "yuan_renminbi", both mapping to CNY, unless the resolver table already has a unit of
         // that name. Only spaces are replaced here, so "Pa'anga" keeps its apostrophe. These puts
         // check only the resolver table and replace any codeByName entry that has the same key.
         if (nc.getCount() == 1) {
            // Only one currency uses this name, so it's unambiguous
            String newKey = key.replace(' ', '_');
            if (rt.getUnit(newKey) == null)
               codeByName.put(newKey, nc.getName());
            
            newKey = newKey.toLowerCase();
            if (rt.getUnit(newKey) == null)
               codeByName.put(newKey, nc.getName());
         }
      }
      
      // We no longer need these
      pendingNames = null;
   }


   /** Looks up a rate in our local cache.  If the specified code is not
    * found, null is returned.  Otherwise, that rate is converted to
    * a rate of the base currency, then multiplied by multiplier.
    */
   private RealValue lookupRate(String code, RealValue multiplier) {
      RealValue rate;
      
      // The file is read at most once, and later calls use the shared table.
      loadRateCache();
      
      rate = (RealValue) cachedRates.get(code);
      
      if (rate == null)
         return null;
         
      try {
         // Convert to the base currency.  (The base currency itself
         // keeps its rate.)
         if (! code.equals(baseCurrency))
            rate = NumericMath.divide3(rate, (RealValue)cachedRates.get(baseCurrency));
         
         if (multiplier == null)
            return rate;
         else
            return NumericMath.multiply3(rate, multiplier);
      } catch (NumericException ne) {
         // An arithmetic failure returns null, just as a missing code does.
         return null;
      }
   }
   
   
   /**
    * The shared table is assigned before any line is read, so a read that fails partway keeps the
    * rates parsed so far, and the file is not read again.
    */
   private synchronized void loadRateCache() {
      if (cachedRates != null)
         return;
         
      cachedRates = new Hashtable();
      
      BufferedReader f = null;
      
      
      Class c = this.getClass();
      
      // The file is loaded from the classpath root. Its first line is the cache date and its
      // second the source; after that, each line holds a three-character code, one separator
      // character and a decimal value, such as "EUR 1.25".
      f = new BufferedReader(new InputStreamReader(c.getResourceAsStream("/data/currencycache.txt")));
      try {
         cacheDate = f.readLine();
         cacheSource = f.readLine();
         
         System.out.println("Warning: reading currency values from cache dated " + cacheDate);

         String line = null;
         while ((line = f.readLine()) != null) {
            // A line of four characters or fewer cannot hold a code, a separator and a value, so
            // it is skipped.
            if (line.length() <= 4)
               continue;
         
            // Only the first three characters form the code, and the fourth is dropped as the
            // separator, so codes must be exactly three characters long.
            String unit = line.substring(0, 3);
            String value = line.substring(4);
            DecimalNumber rate = new DecimalNumber(value);
            // A later line with the same code replaces the earlier value.
            cachedRates.put(unit, rate);
         }
      } catch (IOException ioe) {
         System.out.println("Could not read currency cache: " + ioe);
      } finally {
         if (f != null) {
            try {
               f.close();
            } catch (IOException ignore) {
               System.out.println("Error in closing currency cache.  That's weird.");
            }
         }
      }         
   }


   /**
    * Shared by all instances: loadRateCache fills it once, keyed by code with DecimalNumber
    * values, and keeps the date and source lines beside it.
    */
   private static Hashtable cachedRates = null;
   private static String cacheDate = null;
   private static String cacheSource = null;


   private static final boolean DEBUG = false;


   /**
    * Performs the same lookup as lookupUnit: names first, then codes, with null when neither
    * matches.
    */
   public Object get(String name) {
      return lookupUnit(name);
   }

} // End of class CurrencySource
