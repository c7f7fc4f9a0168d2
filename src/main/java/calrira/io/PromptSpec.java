/*
 * Holds one prompt's text and optional default, built from an expression. A list gives the prompt
 * then the default; anything else becomes the prompt alone. Unset fields stay null.
 */
package calrira.io;

import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionFailure;

public class PromptSpec
  {
     public PromptSpec(Expression prompt, Environment e)
       {
          if(prompt instanceof ArrayExpression2)
            {
               ArrayExpression2 args = (ArrayExpression2)prompt;
               int argc = args.getArgCount();
               try
                  {
                     // An empty list leaves both fields null, and elements past the second are
                     // ignored.
                     if(argc>0)
                        this.prompt        = e.evaluateToString(args.getArg(0));
                     if(argc>1)
                        this.defaultValue  = e.evaluateToString(args.getArg(1));
                  }
               catch(ExpressionFailure ex){}// ignore and continue
            }
          else
            {
               this.prompt = e.evaluateToString(prompt);
            }
       }
     public String prompt = null;
     public String defaultValue = null;
  }
