package calrira.expr;

import java.util.Hashtable;

import calrira.rule.MatchContext;

/**
 * A set of values: each element is held once, as decided by its equals()
 * and hashCode().
 */
public class SetExpression extends TerminalExpression implements SetExpression2 {

   /**
    * The elements, held as keys; each maps to itself.
    */
   private Hashtable elements;

   /**
    * Creates an empty set.
    */
   public SetExpression() {
      elements = new Hashtable();
   }

   public boolean contains(Validatable val) {
      return elements.containsKey(val);
   }

   public void add(Validatable val) {
      elements.put(val, val);
   }

   public void remove(Validatable val) {
      elements.remove(val);
   }

   /**
    * Returns an enumerable over the elements, in no particular order.  Each
    * call gives a new enumerable.
    */
   public EnumerableExpression getIterable() {
      return new EnumerationExpression(elements.keys(), IdentityMapper.INSTANCE);
   }

   public int size() {
      return elements.size();
   }

   public void clear() {
      elements.clear();
   }

   /**
    * A set evaluates to itself.
    */
   public Expression evaluate(Environment env) throws ExpressionException {
      return this;
   }

   /**
    * Not constant, because a set can be changed in place.
    */
   public boolean isConstant() {
      return false;
   }

   /**
    * Two sets are equivalent if they hold equal elements.
    */
   public boolean isEquivalent(Expression other, MatchContext c, Environment env, boolean strict) {
      if (!(other instanceof SetExpression2))
         return false;
      try {
         return SetUtils.setsEqual(this, (SetExpression2) other);
      } catch (ExpressionException e) {
         return false;
      }
   }

   public String getTypeName() {
      return SET_NAME;
   }
}
