package calrira.runtime;

import calrira.expr.Accumulator;
import calrira.expr.AssignableExpression;
import calrira.expr.Environment;
import calrira.expr.ExpressionException;
import calrira.expr.Expression;
import calrira.expr.NonTerminalExpression;
import calrira.expr.VariableBindings;
import calrira.rule.MatchContext;

/**
 * This is the expression object that dereferences an object
 * reference and looks up a member variable or function, possibly
 * called by the expression "."
 */
public class ObjectDereferenceExpression extends NonTerminalExpression
                                         implements AssignableExpression
{
    /**
     * The name of the member that we are attempting to find.
     */
    private String memberName;

    /**
     * The cached Accumulator corresponding to the last evaluated value
     * of this object.  This can be used if the context frame remains
     * the same as the last evaluation.
     */
    private Accumulator cachedValue;

    /**
     * The cached frame on which the cached Accumulator depends, or "null"
     * if none.
     */
    private VariableBindings cachedFrame;

    /**
     * The toString() for this expression type.
     */
    public static final String DEREFERENCE_NAME = "ObjectDereference";

    public ObjectDereferenceExpression(Expression arg, String memberName)
    {   super(1);
        this.addChild(arg);
        this.memberName = memberName;
        cachedValue = null;
        cachedFrame = null;
    }

    public Expression evaluate(Environment env)
        throws ExpressionException {
      Expression firstArg = getArg(0);
      Expression obj = firstArg.evaluate(env);

      // objFrame stays null for non-objects and for objects whose getFrame returns null, such as a
      // metaclass whose body has no variable declarations. Both cases throw NonObjectException
      // below.
      VariableBindings objFrame = null;
      if (obj instanceof ObjectValue) {
        objFrame = ((ObjectValue) obj).getFrame(env);
        // The cache hits only when this is the same frame instance as last time. Another object of
        // the same class has its own frame and looks the member up again.
        if (objFrame == cachedFrame && cachedValue != null) {
          return cachedValue.result();
        }
      }

      if (objFrame == null) {
        throw new NonObjectException("ObjectDerefExpression.evaluate:" +
                                     "  Attempt to get member of non-object.\n" +
                                     "  Object is " + env.format(firstArg) +
                                     ", member is " + memberName,
                                     obj);
      }

      try {
          // The object's frame is pushed only for this lookup, and finally pops it even if the
          // lookup throws.
          env.addContextFrame(objFrame, true);

          // The member is looked up without being created. A null result is cached as null, so the
          // next evaluation misses the cache and looks the member up again.
          cachedValue = env.lookupVariable(memberName, false);
          cachedFrame = objFrame;
          // When the member is not found, the dereference expression itself is returned
          // unevaluated.
          return cachedValue == null ? this : cachedValue.result();
      }
      finally {
          env.removeContextFrame();
      }
    }

    public boolean isConstant()
    {   return false;
    }

    public void assign(Expression value, Environment env)
        throws ExpressionException
    {
      Expression obj = getArg(0).evaluate(env);

      if (! (obj instanceof ObjectValue)) {
          throw new NonObjectException("ObjectDerefExpression.assign:" +
                                       "  Attempt to get member of non-object.\n" +
                                       "  Object is " + env.format(obj) +
                                       ", member is " + memberName, obj);
      }

      VariableBindings objFrame = ((ObjectValue) obj).getFrame(env);
      if (objFrame == null) {
          throw new NonObjectException("ObjectDerefExpression.assign:" +
                                       "  Attempt to get member of non-object.\n" +
                                       "  Object is " + env.format(obj) +
                                       ", member is " + memberName, obj);
      }
      // Assignment bypasses the cache. EmptyObjectContextFrame always throws here, and
      // LayeredFrame tries the per-object fields before the static ones.
      objFrame.defineValue(memberName, value);
    }

    public boolean isEquivalent(Expression that, MatchContext mc,
                                Environment env, boolean strict)
    {
      if (this==that)
          return true;

      if (that instanceof ObjectDereferenceExpression) {
        ObjectDereferenceExpression o = (ObjectDereferenceExpression) that;
        // Equivalent only when both the member name and the dereferenced child expressions match.
        if (childrenEqual(that, mc, env, strict) &&
            memberName.equals(o.memberName))
          return true;
      }

      return false;
    }

    public String getTypeName()
    {   return DEREFERENCE_NAME;
    }
}
