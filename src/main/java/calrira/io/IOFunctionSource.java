/*
 * Table of built-in I/O functions. They fetch URL content whole or line by line, take URLs apart
 * or resolve them with java.net.URL, and ask the user for strings. The constructor names the table
 * and registers every function. lines, read and input are each registered twice under one name,
 * once as a per-element function and once as a BinaryFunction whose second argument is an encoding
 * or a default. Fetches go through UrlReader or LineEnumeration, and prompts go through the
 * Environment's InputSource.
 */
package calrira.io;

import calrira.expr.ArgumentException;
import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.StringExpression;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.ParseException;
import calrira.expr.UndefinedExpression;
import calrira.expr.UnsupportedComparisonException;
import calrira.function.BinaryFunction;
import calrira.function.FunctionTable;
import calrira.function.MapOverListFunction;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class defines all of the IO-related builtin functions
 * such as "read", etc.
 */
public class IOFunctionSource extends FunctionTable {

   public IOFunctionSource()
     throws ArgumentException, UnsupportedComparisonException, ParseException {
      super("IOFunctionSource");

      // Registration runs inside the constructor, so its exceptions reach whoever builds the
      // table.
      registerFunctions();
   }

   private void registerFunctions()
     throws ArgumentException, UnsupportedComparisonException, ParseException {

      // lines[url] reads nothing yet. It returns a LineEnumeration that fetches lines only when
      // enumerated, though a malformed URL already raises an ArgumentException here.
      registerFunction("lines", new MapOverListFunction(false) {
         protected Expression applyToElement(Environment env, Expression e)
					   throws ExpressionException {
            return new LineEnumeration(e, env);
         }
      });

      // The encoding argument is stored unchecked; LineEnumeration rejects a non-string only when
      // enumeration starts.
      registerFunction("lines", new BinaryFunction(false) {
         protected Expression compute(Environment env, Expression e, Expression enc)
					   throws ExpressionException {
            return new LineEnumeration(e, enc, env);
         }
      });

      // read[url] loads the whole resource into a single string.
      registerFunction("read", new MapOverListFunction(false) {
         protected Expression applyToElement(Environment env, Expression e)
					   throws ExpressionException {
            if (!(e instanceof StringExpression))
               throw new UnsupportedComparisonException(
						"Argument to read[] must be a string containing a URL.",
						e);

            // A null encoding lets UrlReader take the charset from the Content-Type header, or
            // else use the platform default.
            String ret = UrlReader.readUrl(((StringExpression)e).
                getValue(), null, env);

            // UrlReader prints to standard error and returns null on a malformed URL, an
            // unsupported encoding or an I/O failure. That null becomes Undefined here rather than
            // an error.
            if (ret != null)
               return new StringExpression(ret);
            else
               return UndefinedExpression.INSTANCE;
         }
      });

      // read[url, enc] forces the given encoding and skips the Content-Type lookup.
      registerFunction("read", new BinaryFunction(false) {
         protected Expression compute(Environment env, Expression e, Expression enc)
					   throws ExpressionException {

            if (!(e instanceof StringExpression))
               throw new UnsupportedComparisonException(
						"First argument to read[url, enc] must be a string indicating a URL.",
						e);

            if (!(enc instanceof StringExpression))
               throw new UnsupportedComparisonException(
						"Second argument to read[url, enc] must be a string indicating a file encoding.",
						enc);

            String ret = UrlReader.readUrl(((StringExpression)e).
                      getValue(), ((StringExpression)enc).getValue(), env);

            if (ret != null)
               return new StringExpression(ret);
            else
               return UndefinedExpression.INSTANCE;
         }
      });

      // url[base, rel] resolves rel against base: a base ending in /a/b.html with rel c.html gives
      // .../a/c.html, while an absolute rel replaces the base entirely.
      registerFunction("url", new BinaryFunction(true) {
         protected Expression compute(Environment env, Expression e, Expression enc)
					   throws ExpressionException {
            if (!( (enc instanceof StringExpression) &&
                   (e instanceof StringExpression) ))
               throw new UnsupportedComparisonException(
			  "Arguments to url[base,expr] must be strings.", this);

            String startStr = ((StringExpression) e).getValue();

            try {
               URL startUrl = new URL(startStr);

               URL endUrl = new URL(startUrl, ((StringExpression)enc).
				      getValue());

               return new StringExpression(endUrl.toString());
            } catch (MalformedURLException mue) {
               throw new ArgumentException("Malformed URL: " + mue, this);
            }
         }
      });

      // Returns the scheme, e.g. http for a string beginning http:. A string java.net.URL cannot
      // parse raises an ArgumentException.
      registerFunction("urlProtocol", new MapOverListFunction(true) {
         protected Expression applyToElement(Environment env, Expression e)
				  throws ExpressionException {
            if (!(e instanceof StringExpression))
               throw new UnsupportedComparisonException(
                  "Argument to urlProtocol[] must be a string.", e);

            try {
               URL url = new URL(((StringExpression)e).getValue());
               return new StringExpression(url.getProtocol());
            } catch (MalformedURLException mue) {
               throw new ArgumentException("Malformed URL: " + mue, this);
            }
         }
      });
      
      registerFunction("urlHost", new MapOverListFunction(true) {
         protected Expression applyToElement(Environment env, Expression e)
				  throws ExpressionException {
            if (!(e instanceof StringExpression))
               throw new UnsupportedComparisonException(
                  "Argument to urlHost[] must be a string.", e);

            try {
               URL url = new URL(((StringExpression)e).getValue());
               return new StringExpression(url.getHost());
            } catch (MalformedURLException mue) {
               throw new ArgumentException("Malformed URL: " + mue, this);
            }
         }
      });


      // input[prompt] asks the user for a string.  The prompt may also be a
      // list [prompt, default]; the default is given back for an empty reply.
      registerFunction("input", new MapOverListFunction(false) {
         protected Expression applyToElement(Environment env, Expression e)
				  throws ExpressionException {
            // PromptSpec splits a [prompt, default] list into its two strings. Any other argument
            // is evaluated as the prompt with no default.
            PromptSpec spec = new PromptSpec(e, env);
            return new StringExpression(
               env.getInputSource().prompt(spec.prompt, spec.defaultValue, env));
         }
      });

      // input[prompt, default] asks for one string with a default.
      // input[title, [spec1, spec2, ...]] asks for several at once, each spec
      // being a prompt or [prompt, default], and returns the list of replies.
      registerFunction("input", new BinaryFunction(false) {
         protected Expression compute(Environment env, Expression p, Expression d)
					   throws ExpressionException {
            // The first argument is evaluated to a string in both branches: as the prompt for one
            // reply, or as the heading for several.
            String promptText = env.evaluateToString(p);

            // A non-list second argument is evaluated as the default for a single prompt, returned
            // when the reply is empty.
            if (!(d instanceof ArrayExpression2))
               return new StringExpression(
                  env.getInputSource().prompt(promptText, env.evaluateToString(d), env));

            // Each element becomes its own PromptSpec, so bare prompts and [prompt, default] pairs
            // may be mixed in one list.
            ArrayExpression2 list = (ArrayExpression2) d;
            int count = list.getArgCount();
            PromptSpec[] specs = new PromptSpec[count];
            for (int i = 0; i < count; i++)
               specs[i] = new PromptSpec(list.getArg(i), env);

            String[] replies = env.getInputSource().promptAll(promptText, specs, env);

            // The result list keeps spec order, so its i-th entry answers the i-th spec.
            ArrayExpression result = new ArrayExpression(replies.length);
            for (int i = 0; i < replies.length; i++)
               result.add(new StringExpression(replies[i]));
            return result;
         }
      });
   }

}
