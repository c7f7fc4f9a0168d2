/*
 * ServiceStub: a local stand-in for the outside exchange-rate and translation
 * services that calrira.source.CurrencySource and calrira.text.Translator reach
 * (xe.com's convert.cgi; systranet.com/sai, systranbox.com/systran/box and
 * babelfish.altavista.com/cgi-bin/translate). Those servers cannot be reached
 * from here, so this one answers the same requests in the formats the code parses.
 *
 * Run:    java stubs/ServiceStub.java PORT [RATES_FILE [WORDS_FILE]]
 *         (defaults stubs/rates.txt and stubs/words.txt; PORT 0 picks a free port)
 * Point Calrira at it with -Dcalrira.services.url=http://localhost:PORT
 *
 * Exchange rates come from the rate table (re-read on every request), and
 * translations from the word list, word by word.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStub {
   private static Path ratesFile;
   private static Path wordsFile;

   public static void main(String[] args) throws IOException {
      int port = Integer.parseInt(args[0]);
      ratesFile = Paths.get(args.length > 1 ? args[1] : "stubs/rates.txt");
      wordsFile = Paths.get(args.length > 2 ? args[2] : "stubs/words.txt");

      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/ucc/convert.cgi", ServiceStub::convert);
      server.createContext("/sai", ServiceStub::systranet);
      server.createContext("/systran/box", ServiceStub::systranBox);
      server.createContext("/cgi-bin/translate", ServiceStub::babelfish);
      server.start();
      System.out.println("ServiceStub listening on port " + server.getAddress().getPort());
   }

   // ---------- exchange rates (xe.com convert.cgi) ----------

   /** POST Amount=1&From=BASE&To=CODE. Replies with lines "1 FROM = x TO" and
       "1 TO = y FROM" (amounts scaled by Amount), or a line saying that no
       rate is known, in which case the caller falls back to its cache. */
   private static void convert(HttpExchange ex) throws IOException {
      Map<String, String> form = parseForm(readBody(ex), StandardCharsets.UTF_8);
      String from = form.getOrDefault("From", "").toUpperCase();
      String to = form.getOrDefault("To", "").toUpperCase();
      BigDecimal amount = new BigDecimal(form.getOrDefault("Amount", "1"));

      // Each table value is the worth of one unit of the code in a common reference currency.
      Map<String, BigDecimal> rates = readRates();
      // Rates come from a local table file, read again on every request, unlike a live
      // exchange-rate service whose rates follow the market; a test can therefore rewrite the file
      // between runs.
      BigDecimal fromValue = rates.get(from);
      BigDecimal toValue = rates.get(to);

      StringBuilder page = new StringBuilder("<html><body>\n");
      if (fromValue == null || toValue == null) {
         page.append("<p>No rate is known for ").append(fromValue == null ? from : to).append(".</p>\n");
      } else {
         MathContext mc = new MathContext(10);
         page.append("<p>").append(amount.toPlainString()).append(' ').append(from).append(" = ")
             .append(format(amount.multiply(fromValue).divide(toValue, mc))).append(' ').append(to).append("</p>\n");
         page.append("<p>").append(amount.toPlainString()).append(' ').append(to).append(" = ")
             .append(format(amount.multiply(toValue).divide(fromValue, mc))).append(' ').append(from).append("</p>\n");
      }
      page.append("</body></html>\n");
      reply(ex, "text/html; charset=UTF-8", page.toString());
   }

   /** Digits grouped by commas, as on the real page: 1,234.5678 */
   private static String format(BigDecimal value) {
      DecimalFormat df = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
      df.setMaximumFractionDigits(Math.max(0, value.stripTrailingZeros().scale()));
      return df.format(value);
   }

   /** Lines "CODE value"; blank lines and lines starting with # are skipped. */
   private static Map<String, BigDecimal> readRates() throws IOException {
      Map<String, BigDecimal> rates = new HashMap<>();
      for (String line : Files.readAllLines(ratesFile, StandardCharsets.UTF_8)) {
         line = line.trim();
         if (line.isEmpty() || line.startsWith("#"))
            continue;
         String[] parts = line.split("\\s+");
         rates.put(parts[0].toUpperCase(), new BigDecimal(parts[1]));
      }
      return rates;
   }

   // ---------- translation ----------

   /** systranet.com/sai?gui=text&service=translate&lp=FROM_TO, body = the raw
       UTF-8 text. The caller drops the first six characters of the reply and
       keeps the rest as the translation. */
   private static void systranet(HttpExchange ex) throws IOException {
      String query = ex.getRequestURI().getRawQuery();
      Map<String, String> params = parseForm(query == null ? "" : query, StandardCharsets.UTF_8);
      String text = new String(readBodyBytes(ex), StandardCharsets.UTF_8);
      reply(ex, "text/plain; charset=UTF-8", "text: " + translate(text, params.get("lp")));
   }

   /** systranbox.com/systran/box, body systran_text=...&systran_lp=FROM_TO&...
       The caller reads the text after the '>' that follows "translation", up to the next '<'. */
   private static void systranBox(HttpExchange ex) throws IOException {
      Map<String, String> form = parseForm(readBody(ex), StandardCharsets.UTF_8);
      String result = translate(form.getOrDefault("systran_text", ""), form.get("systran_lp"));
      reply(ex, "text/html; charset=UTF-8",
            "<html><body>\n<div id=\"translation\">" + result + "</div>\n</body></html>\n");
   }

   /** babelfish cgi-bin/translate, body urltext=...&lp=FROM_TO&doit=done.
       The caller looks past a line holding /gifs/clear.gif for a line holding
       helvetica"> and collects the following lines up to one holding '<'. */
   private static void babelfish(HttpExchange ex) throws IOException {
      Map<String, String> form = parseForm(readBody(ex), StandardCharsets.UTF_8);
      String result = translate(form.getOrDefault("urltext", ""), form.get("lp"));
      reply(ex, "text/html; charset=UTF-8",
            "<html><body>\n<img src=\"/gifs/clear.gif\">\n<div style=\"font-family: helvetica\">\n"
            + result + "\n</div>\n</body></html>\n");
   }

   private static final Pattern WORD = Pattern.compile("\\p{L}+");

   /** Replaces each word found in the word list for the pair lp ("en_fr"),
       keeping unknown words, punctuation and spacing as they are. A capitalised
       word gets a capitalised translation. */
   private static String translate(String text, String lp) throws IOException {
      Map<String, String> words = new HashMap<>();
      for (String line : Files.readAllLines(wordsFile, StandardCharsets.UTF_8)) {
         line = line.trim();
         if (line.isEmpty() || line.startsWith("#"))
            continue;
         String[] parts = line.split("\\s+", 3);
         if (parts.length == 3 && parts[0].equals(lp))
            words.put(parts[1].toLowerCase(), parts[2]);
      }

      StringBuilder out = new StringBuilder();
      Matcher m = WORD.matcher(text);
      int last = 0;
      // Translation here is word by word from a fixed list, so the source word order stays (the
      // tests expect "Le noir chat"), unlike a real translation service, which translates whole
      // sentences.
      while (m.find()) {
         out.append(text, last, m.start());
         String word = m.group();
         String found = words.get(word.toLowerCase());
         if (found == null)
            found = word;
         else if (Character.isUpperCase(word.charAt(0)))
            found = Character.toUpperCase(found.charAt(0)) + found.substring(1);
         out.append(found);
         last = m.end();
      }
      out.append(text.substring(last));
      return out.toString();
   }

   // ---------- plumbing ----------

   private static byte[] readBodyBytes(HttpExchange ex) throws IOException {
      return ex.getRequestBody().readAllBytes();
   }

   private static String readBody(HttpExchange ex) throws IOException {
      return new String(readBodyBytes(ex), StandardCharsets.ISO_8859_1);
   }

   private static Map<String, String> parseForm(String body, java.nio.charset.Charset cs) {
      Map<String, String> form = new HashMap<>();
      for (String pair : body.split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0)
            form.put(URLDecoder.decode(pair.substring(0, eq), cs), URLDecoder.decode(pair.substring(eq + 1), cs));
      }
      return form;
   }

   private static void reply(HttpExchange ex, String contentType, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", contentType);
      ex.sendResponseHeaders(200, bytes.length);
      try (OutputStream os = ex.getResponseBody()) {
         os.write(bytes);
      }
   }
}
