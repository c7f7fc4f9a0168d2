/*
 * Registers a set of built-in functions in a FunctionTable named MiscFunctionSource. Each function
 * is an anonymous AbstractFunction, BinaryFunction, TernaryFunction or StringFunction whose
 * evaluate method checks its argument types and then hands the work to a helper class. The static
 * helpers at the bottom turn arguments into lists, strings, widths and pad characters. They report
 * a wrong argument as an ArgumentException that carries the usage text and the function object.
 * Nothing is kept between calls, and all registration happens once, in the constructor.
 */
package calrira.misc;

import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.BooleanExpression;
import calrira.expr.StringExpression;
import calrira.expr.EnumerationExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.SetExpression2;
import calrira.expr.SetUtils;
import calrira.expr.UndefinedExpression;
import calrira.errors.NotAnIntegerException;
import calrira.function.AbstractFunction;
import calrira.function.BinaryFunction;
import calrira.function.BuiltinFunctions;
import calrira.function.ConstantFactory;
import calrira.function.FunctionTable;
import calrira.function.Permutation;
import calrira.function.QuickSort;
import calrira.function.Splitter;
import calrira.function.StrictComparator;
import calrira.function.StringFunction;
import calrira.function.TernaryFunction;
import calrira.function.ValueComparator;
import calrira.text.HtmlUtils;
import calrira.text.RegexExpression;
import calrira.text.StringUtils;
import calrira.text.Translator;
import calrira.text.UrlEncoder;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Miscellaneous built-in functions: sorting, permutations, splitting and
 * padding strings, encoding, translation, and a list of the known
 * functions.
 */
public class MiscFunctionSource extends FunctionTable {

   public MiscFunctionSource() {
      // The superclass must be built first, as Java requires; only after that are the functions
      // registered into it.
      super("MiscFunctionSource");

      registerFunctions();
   }

   private void registerFunctions() {

      // sort[list] returns a sorted copy of the list.  The elements must be
      // values that can be compared: units, dates or strings.
      registerFunction("sort", new AbstractFunction(1, true) {
         public Expression evaluateBody(Environment env, Expression args)
            throws ExpressionException {
            // Sorts a copy, so the argument list keeps its order; QuickSort reorders the copy in
            // place and is given env for comparing the values.
            ArrayExpression copy = copyList(args.getArg(0), "sort[list]", this);
            QuickSort.sort(copy, ValueComparator.INSTANCE, env);
            return copy;
         }
      });

      // permutations[list] enumerates the permutations of the list, starting
      // with the list in the order given.
      registerFunction("permutations", new AbstractFunction(1, false) {
         public Expression evaluateBody(Environment env, Expression args)
            throws ExpressionException {
            // The Permutation receives a new array holding the elements, not the argument list
            // itself.
            return new Permutation(copyList(args.getArg(0), "permutations[list]", this));
         }
      });

      // sortedPermutations[list] enumerates the distinct permutations of the
      // list in lexicographic order of its values.
      registerFunction("sortedPermutations", new AbstractFunction(1, false) {
         public Expression evaluateBody(Environment env, Expression args)
            throws ExpressionException {
            // Differs from permutations only in passing StrictComparator to Permutation.
            return new Permutation(copyList(args.getArg(0), "sortedPermutations[list]", this),
                                   StrictComparator.INSTANCE);
         }
      });

      // toSet[x] makes a set of the elements of a list or enumeration.
      registerFunction("toSet", new AbstractFunction(1, false) {
         public Expression evaluateBody(Environment env, Expression args)
            throws ExpressionException {
            // This is the same conversion that SetFunction applies to each of its arguments, so
            // toSet and the set operators read their input alike.
            return SetUtils.toSet(args.getArg(0), env);
         }
      });

      // union[a, b], intersection[a, b] and difference[a, b] give a new set;
      // isSubset[a, b] and isProperSubset[a, b] test a against b.  Lists are
      // taken as the sets of their elements.
      registerFunction("union", new SetFunction() {
         protected Expression compute(Environment env, SetExpression2 a, SetExpression2 b)
            throws ExpressionException {
            // Both arguments are sets already, because SetFunction.compute(Environment,
            // Expression, Expression) converted them before calling this overload.
            return SetUtils.union(a, b, env);
         }
      });

      registerFunction("intersection", new SetFunction() {
         protected Expression compute(Environment env, SetExpression2 a, SetExpression2 b)
            throws ExpressionException {
            return SetUtils.intersection(a, b, env);
         }
      });

      registerFunction("difference", new SetFunction() {
         protected Expression compute(Environment env, SetExpression2 a, SetExpression2 b)
            throws ExpressionException {
            return SetUtils.difference(a, b, env);
         }
      });

      registerFunction("isSubset", new SetFunction() {
         protected Expression compute(Environment env, SetExpression2 a, SetExpression2 b)
            throws ExpressionException {
            // The third argument is the only difference from isProperSubset, which passes true.
            return BooleanExpression.valueOf(SetUtils.isSubsetOf(a, b, false, env));
         }
      });

      registerFunction("isProperSubset", new SetFunction() {
         protected Expression compute(Environment env, SetExpression2 a, SetExpression2 b)
            throws ExpressionException {
            return BooleanExpression.valueOf(SetUtils.isSubsetOf(a, b, true, env));
         }
      });

      // split[separator, str] splits a string on a literal separator string
      // or on a regular expression.
      registerFunction("split", new BinaryFunction(true) {
         protected Expression compute(Environment env, Expression sep, Expression str)
            throws ExpressionException {
            // The string is checked before the separator, so a call in which both are wrong
            // reports the string.
            if (!(str instanceof StringExpression))
               throw new ArgumentException("Second argument to split[separator, str] must be a string.", this);

            // A literal separator: splitLiteral takes the StringExpression itself and returns the
            // result directly. The pattern case below instead gets a Vector of Strings, which
            // toList converts.
            if (sep instanceof StringExpression)
               return Splitter.splitLiteral((StringExpression) str,
                                            ((StringExpression) sep).getValue());

            if (sep instanceof RegexExpression)
               return toList(Splitter.splitPattern(((StringExpression) str).getValue(),
                                                   ((RegexExpression) sep).getPattern()));

            // Reached for any separator that is neither a string nor a pattern, for example a
            // number.
            throw new ArgumentException("First argument to split[separator, str] must be a string or a pattern.", this);
         }
      });

      // chars[str] splits a string into its characters.
      registerFunction("chars", new AbstractFunction(1, true) {
         public Expression evaluateBody(Environment env, Expression args)
            throws ExpressionException {
            // stringArg rejects anything that is not a StringExpression before splitChars runs.
            String s = stringArg(args.getArg(0), "chars[str]", this);
            return toList(Splitter.splitChars(s));
         }
      });

      registerFunction("trim", new StringFunction(true) {
         protected String applyToString(String value) {
            return StringUtils.trimOrNull(value);
         }
      });

      // repeat[str, n] returns str repeated n times.
      registerFunction("repeat", new BinaryFunction(true) {
         protected Expression compute(Environment env, Expression str, Expression num)
            throws ExpressionException {
            // The string is checked before the count, so repeat[3, "x"] reports the string
            // argument.
            String s = stringArg(str, "repeat[str, n]", this);
            try {
               // asInt signals a count that is not an integer with NotAnIntegerException, which is
               // turned here into an ArgumentException naming repeat.
               return new StringExpression(StringUtils.repeat(s, BuiltinFunctions.asInt(num)));
            } catch (NotAnIntegerException e) {
               throw new ArgumentException("Second argument to repeat[str, n] must be an integer.", this);
            }
         }
      });

      // padLeft[str, width, padChar] and padRight[str, width, padChar] pad a
      // string with the first character of padChar to the given width.
      registerFunction("padLeft", new TernaryFunction(true) {
         protected Expression evaluateArgs(Environment env, Expression str, Expression width,
                                           Expression pad)
            throws ExpressionException {
            // Java evaluates the helper calls left to right, so the first wrong argument is the
            // one reported; padLeft["x", 2.5, ""] reports the width, not the empty pad character.
            return new StringExpression(
               StringUtils.padLeft(stringArg(str, "padLeft[str, width, padChar]", this),
                                   widthArg(width, "padLeft[str, width, padChar]", this),
                                   padCharArg(pad, "padLeft[str, width, padChar]", this)));
         }
      });

      registerFunction("padRight", new TernaryFunction(true) {
         protected Expression evaluateArgs(Environment env, Expression str, Expression width,
                                           Expression pad)
            throws ExpressionException {
            // Checks its arguments exactly as padLeft does; only the StringUtils call differs.
            return new StringExpression(
               StringUtils.padRight(stringArg(str, "padRight[str, width, padChar]", this),
                                    widthArg(width, "padRight[str, width, padChar]", this),
                                    padCharArg(pad, "padRight[str, width, padChar]", this)));
         }
      });

      registerFunction("escapeHTML", new StringFunction(true) {
         protected String applyToString(String value) {
            return HtmlUtils.escapeHtml(value);
         }
      });

      // URLEncode[str] and URLEncode[str, encoding] form-encode a string.
      registerFunction("URLEncode", new StringFunction(true) {
         protected String applyToString(String value) {
            return UrlEncoder.encode(value);
         }
      });

      // A second registration under the name URLEncode, taking the encoding name as a second
      // argument.
      registerFunction("URLEncode", new BinaryFunction(true) {
         protected Expression compute(Environment env, Expression str, Expression enc)
            throws ExpressionException {
            String s = stringArg(str, "URLEncode[str, encoding]", this);
            String e = stringArg(enc, "URLEncode[str, encoding]", this);
            try {
               // An unknown encoding name raises UnsupportedEncodingException, which is reported
               // with the name given, e.g. "URLEncode: unsupported encoding foo".
               return new StringExpression(UrlEncoder.encode(s, e));
            } catch (UnsupportedEncodingException uee) {
               throw new ArgumentException("URLEncode: unsupported encoding " + e, this);
            }
         }
      });

      // translate[str, fromLang, toLang] translates text with an online
      // service.  Gives undef if the translation fails.
      registerFunction("translate", new TernaryFunction(false) {
         protected Expression evaluateArgs(Environment env, Expression str, Expression from,
                                           Expression to)
            throws ExpressionException {
            // All three arguments are checked before the Translator is built, so a wrong argument
            // fails before any translation is attempted.
            String s = stringArg(str, "translate[str, fromLang, toLang]", this);
            String f = stringArg(from, "translate[str, fromLang, toLang]", this);
            String t = stringArg(to, "translate[str, fromLang, toLang]", this);

            String result = new Translator(f, t).translate(s);
            // A null result is the failure signal, and it is turned into the undefined value
            // rather than an error.
            if (result == null)
               return UndefinedExpression.INSTANCE;
            return new StringExpression(result);
         }
      });

      // functions[] enumerates the descriptions of all the known functions.
      registerFunction("functions", new AbstractFunction(0, false) {
         public Expression evaluateBody(Environment env, Expression args) {
            // The list comes from the environment's function manager at each call, not from this
            // table.
            return new EnumerationExpression(env.getFunctionManager().getFunctions(),
                                             ConstantFactory.INSTANCE);
         }
      });
   }

   /** A function of two sets; each argument is converted with toSet. */
   private abstract static class SetFunction extends BinaryFunction {
      SetFunction() {
         super(false);
      }

      protected Expression compute(Environment env, Expression a, Expression b)
         throws ExpressionException {
         // Converts both arguments before calling the abstract overload, so subclasses see only
         // SetExpression2 values; a list [1, 1, 2] arrives as the set of its elements.
         return compute(env, SetUtils.toSet(a, env), SetUtils.toSet(b, env));
      }

      protected abstract Expression compute(Environment env, SetExpression2 a, SetExpression2 b)
         throws ExpressionException;
   }

   /** Copies the elements of a list into a new array. */
   private static ArrayExpression copyList(Expression e, String usage, Expression source)
      throws ExpressionException {
      // Accepts any ArrayExpression2 but always builds a new ArrayExpression, so callers can
      // reorder the result without touching the argument.
      if (!(e instanceof ArrayExpression2))
         throw new ArgumentException("Argument to " + usage + " must be a list.", source);

      ArrayExpression2 list = (ArrayExpression2) e;
      int size = list.getArgCount();
      // Sized from getArgCount before the loop; each element goes in as getArg returns it.
      ArrayExpression copy = new ArrayExpression(size);
      for (int i = 0; i < size; i++)
         copy.add(list.getArg(i));
      return copy;
   }

   /** Turns a Vector of Strings into a list of strings. */
   private static ArrayExpression toList(Vector v) {
      // Each element is cast to String, so a Vector holding anything else throws
      // ClassCastException.
      int size = v.size();
      ArrayExpression result = new ArrayExpression(size);
      for (int i = 0; i < size; i++)
         result.add(new StringExpression((String) v.elementAt(i)));
      return result;
   }

   private static String stringArg(Expression e, String usage, Expression source)
      throws ArgumentException {
      // Only a StringExpression is accepted; a number or date is rejected, not converted.
      if (!(e instanceof StringExpression))
         throw new ArgumentException("Arguments to " + usage + " must be strings.", source);
      return ((StringExpression) e).getValue();
   }

   private static int widthArg(Expression e, String usage, Expression source)
      throws ArgumentException {
      try {
         // Turns the checked NotAnIntegerException into an ArgumentException that names the usage.
         return BuiltinFunctions.asInt(e);
      } catch (NotAnIntegerException nae) {
         throw new ArgumentException("Width in " + usage + " must be an integer.", source);
      }
   }

   private static char padCharArg(Expression e, String usage, Expression source)
      throws ArgumentException {
      String s = stringArg(e, usage, source);
      // An empty string has no first character, and charAt(0) would throw; this check reports the
      // case as an argument error instead.
      if (s.length() == 0)
         throw new ArgumentException("Pad character in " + usage + " must not be empty.", source);
      return s.charAt(0);
   }
}
