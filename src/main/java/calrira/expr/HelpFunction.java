package calrira.expr;

import java.util.Enumeration;
import calrira.source.CurrencySource;
import calrira.function.FunctionSignature;
import calrira.rule.MatchContext;

public class HelpFunction extends CachingExpression {
   public static final String HELP_NAME = "Help";

   boolean detailed;

   public HelpFunction(SymbolExpression sx, boolean longMode) {
      super(1);
      addChild(sx);
      detailed = longMode;
   }

   /** Find all approximate matches.  For a case-folded version
    * of search name x, this will look for all others with x
    * contained as a substring anywhere, in both the symbol and
    * function lists.
    * @param name Name to search for
    * @param ec Context in which to search
    * @return An ArrayExpression consisting of StringExpressions for each
    * possible match, or null if there are none. */
   public ArrayExpression2 findMatches(String name, Environment ec) {
      // The search name and each candidate are both folded with toLowerCase, so case never affects
      // the match.
      String name_folded = name.toLowerCase();
      int matchLen = name_folded.length();
      String candidateName;
      boolean first = true;
      ArrayExpression array = null;

      Enumeration scopeCursor = ec.getSymbolTable().getNames();

      // The finally block turns offline mode back off even if a lookup or format throws.
      try {
         // Set while the symbol values are looked up and formatted.
         CurrencySource.setOffline(true);

         while (scopeCursor.hasMoreElements()) {
            // Names shorter than the search text are skipped before folding because they cannot
            // contain it.
            candidateName = (String) scopeCursor.nextElement();

            // Only names at least as long as the search name can match
            if (matchLen <= candidateName.length()) {
               // See if the patterns match case-insensitively
               String candidateNameFolded = candidateName.toLowerCase();
   
               if (candidateNameFolded.indexOf(name_folded) != -1) {
                  // found a match
                  if (array == null) array = new ArrayExpression(1);
   
                  if (detailed) {
                     String prefix;
                     // first is shared across the symbol and function passes, so only the very
                     // first detailed entry has no leading newline.
                     if (first) {
                        prefix="";
                     } else {
                        prefix="\n";
                     }
                     // This lookup and format run while CurrencySource is set offline.
                     array.addChild(new StringExpression(prefix + candidateName + " = " + ec.format(UnitExpression.of(ec.getSymbolTable().findVariable(candidateName)))));
                     first = false;
                  } else {
                     array.addChild(new StringExpression(candidateName));
                  }
               }
            }
         }
      } finally {
         CurrencySource.setOffline(false);
      }

      // Search functions

      Enumeration functions = ec.getFunctionManager().getFunctions();
      FunctionSignature currentFunc;

      // Functions get no length precheck and are searched after offline mode is reset.
      while (functions.hasMoreElements()) {
         currentFunc = (FunctionSignature) functions.nextElement();
         candidateName = currentFunc.getName();

         String candidateNameFolded = candidateName.toLowerCase();

         if (candidateNameFolded.indexOf(name_folded) != -1) {
            // found a match
            if (array == null) array = new ArrayExpression(1);

            if (detailed) {
               String prefix;
               if (first) {
                  prefix="";
               } else {
                  prefix="\n";
               }            	
               array.addChild(new StringExpression(prefix + currentFunc.describe(ec)));
               first = false;
            } else {
               // In short mode, functions still show describe() output, whereas symbols show only
               // their name.
               array.addChild(new StringExpression(currentFunc.describe(ec)));
            }
         }
      }

      // This is null when neither list matched.
      return array;
   }

   protected Expression computeValue(Environment ec) throws ExpressionException {
      // The argument is not evaluated; it must be a bare identifier.
      Expression value = getArg(0);
      ArrayExpression2 matches;
      String name;

      if (value instanceof SymbolExpression) {
         name = ((SymbolExpression) value).getName();
      } else {
         throw new ArgumentException("Help expression requires identifier.", value);
      }

      matches = findMatches(name, ec);

      // A null result becomes a message string, not an error.
      if (matches == null) {
         return new StringExpression("No matches found.");
      } else {
         return matches;
      }
   }

   public boolean isEquivalent(Expression e, MatchContext mc, Environment context, boolean checkPriority) {
      if (this == e) return true;

      if (e instanceof HelpFunction) {
         return childrenEqual(e, mc, context, checkPriority);
      }

      return false;
   }

   /** Return the name of the type of this expression */
   public String getTypeName() {
      return HELP_NAME;
   }
}
