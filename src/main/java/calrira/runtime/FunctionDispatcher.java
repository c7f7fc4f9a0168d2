package calrira.runtime;

import calrira.expr.ArrayExpression;
import calrira.expr.ArrayExpression2;
import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;

import java.util.Vector;

/**
 * A FunctionDispatcher routes (dispatches) calls to a list of
 * FunctionProviders.  The first provider that returns a non-null
 * result wins.
 */
public class FunctionDispatcher implements ClassBuilder {

  private Vector functions = new Vector();

  public Expression createObject(String name,
                                 Expression rvalue,
                                 Environment env)
    throws ExpressionException {
    // The size is read once; a concurrent removal is caught below rather than prevented.
    int size = functions.size();

    // A null rvalue passes null args to every provider. A single non-array value is wrapped in a
    // one-element array, so providers always see an array.
    ArrayExpression2 args = null;
    if (rvalue != null) {
      if (rvalue instanceof calrira.expr.ArrayExpression2)
        args = (calrira.expr.ArrayExpression2)rvalue;
      else {
        ArrayExpression x = new ArrayExpression(1);
        x.addChild(rvalue);
        args = x;
      }
    }

    for (int i=0; i<size; i++) {
      FunctionProvider p;
      try {
        p = (FunctionProvider)functions.elementAt(i);
      } catch (ArrayIndexOutOfBoundsException e) {
        // The list shrank while we were iterating.
        return null;
      }

      // A null result means this provider does not handle the name.
      Expression expr = p.invoke(name, args, env);
      if (expr != null)
        return expr;
    }

    return null;
  }


  /**
   * Add a provider through which we should dispatch
   * messages/methods, unless one with the same name is already present.
   */
  public void addSuperType(FunctionProvider p) {
    // Providers are matched by getName(), not by identity, so a second provider with an equal name
    // is silently dropped.
    int size = functions.size();

    for (int i=0; i<size; i++) {
      try {
        FunctionProvider outProvider = (FunctionProvider)
            functions.elementAt(i);

        // If it already exists...
        if (outProvider.getName().equals(p.getName()))
          return;
      } catch (ArrayIndexOutOfBoundsException e) {
      }
    }
    functions.addElement(p);
  }

  /**
   * Remove the provider with the given name, if present.
   */
   public void addInterfaceName(String name) {
    int size = functions.size();

    for (int i=0; i<size; i++) {
      try {
        FunctionProvider outProvider = (FunctionProvider)
            functions.elementAt(i);

        // If it already exists, remove it.
        if (outProvider.getName().equals(name)) {
          functions.removeElementAt(i);
          return;
        }
      } catch (ArrayIndexOutOfBoundsException e) {
      }
    }
  }

}
