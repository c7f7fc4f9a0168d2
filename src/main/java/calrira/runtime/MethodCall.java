/*
 * Evaluates an object method call. Child 0 is evaluated to find the receiver, which must be an
 * ObjectValue with a non-null scope, and the stored FunctionCall is then resolved and evaluated
 * against that object. Equivalence compares only the children.
 */
package calrira.runtime;

import calrira.expr.Environment;
import calrira.expr.Expression;
import calrira.expr.ExpressionException;
import calrira.expr.NonTerminalExpression;
import calrira.function.FunctionCall;
import calrira.function.FunctionTable2;
import calrira.function.NamedFunctionException;
import calrira.rule.MatchContext;

/**
 * An object/method call.  For example objname.methodCall(args).
 * The first argument is the object, and the second is the
 * method/function call.
 */
public class MethodCall extends NonTerminalExpression {

  private FunctionCall method;

  public final static String NAME = "MethodCall";

  public MethodCall(Expression firstArg, FunctionCall method) {
    // The method is also added as child 1, so childrenEqual in isEquivalent compares both receiver
    // and call.
    super(2);  // 2 elements
    this.method = method;
    this.addChild(firstArg);
    this.addChild(method);
  }

  public Expression evaluate(Environment env)
    throws ExpressionException {

    Expression firstArg = this.getArg(0);
    Expression objExpr = firstArg.evaluate(env);

    FunctionTable2 objScope = null;
    ObjectValue obj = null;
    if (objExpr instanceof ObjectValue) {
      obj = (ObjectValue)objExpr;
      objScope = obj.getScope(env);
    }

    // Non-object results and objects with a null scope both end here; the message describes the
    // unevaluated child 0.
    if (objScope == null)
      throw new NamedFunctionException(method.getName(),
        "Object \"" + env.describe(this.getArg(0)) +
        "\" has no methods when calling method \"" +
        method.getName() + "\".", this);

    // The scope serves only as an existence check; resolution receives the object itself.
    return method.resolveAndEvaluate(env, true, obj);
  }

  public boolean isConstant() {
    // Reports false regardless of whether the children are constant.
    return false;
  }

  public boolean isEquivalent(Expression other, MatchContext mc, 
                              Environment env, boolean ignoreErrors) {
    if (this == other) return true;

    if (other instanceof MethodCall)
      return childrenEqual(other, mc, env, ignoreErrors);
    else
      return false;
  }


  public String getTypeName() {return NAME;}

}
