/*
 * Provides a mutable set value for the language, backed by a Hashtable whose keys are the
 * elements. Script code reaches it through the shared SetBuiltins table. getScope returns that
 * table, and getFrame binds the set as the method target. Each method checks that its argument is
 * Validatable before delegating to add, remove or contains. Because sets change in place, they
 * evaluate to themselves and are never constant.
 */
package calrira.expr;

import java.util.Hashtable;

import calrira.function.FunctionTable;
import calrira.function.FunctionTable2;
import calrira.function.MethodFunction;
import calrira.rule.MatchContext;
import calrira.runtime.EmptyObjectContextFrame;
import calrira.runtime.ObjectValue;

/**
 * A set of values: each element is held once, as decided by its equals()
 * and hashCode().  It enumerates its elements, and has the methods
 * add[x], remove[x] and contains[x].
 */
public class SetExpression extends TerminalExpression
    implements SetExpression2, EnumerableExpression, ObjectValue {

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
      // Membership uses the element's hashCode and equals, so two distinct but equal values count
      // as one element.
      return elements.containsKey(val);
   }

   public void add(Validatable val) {
      // Adding an element equal to one already held leaves the size unchanged.
      elements.put(val, val);
   }

   public void remove(Validatable val) {
      // Removing an element that is not present does nothing.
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

   public Enumerator enumerate(Environment env) throws ExpressionException {
      // Each call builds a new enumerable over the current keys, so repeated enumerations each
      // start from the beginning.
      return getIterable().enumerate(env);
   }

   /**
    * Every set shares the same static method table.  The target set is
    * the value of "this" in the method's frame.
    */
   public FunctionTable2 getScope(Environment env) {
      return builtinMethods;
   }

   public VariableBindings getFrame(Environment env) {
      return new EmptyObjectContextFrame(this);
   }

   /**
    * Only the member name "set" is reported as present.
    */
   public boolean hasMember(String member) {
      // member must not be null, since equals is called on it.
      return member.equals(SET_NAME);
   }

   private static class SetBuiltins extends FunctionTable {
      SetBuiltins() {
         // Each method registered below receives the target set and one argument value.
         super("SetExpression");

         registerFunction("add", new MethodFunction(false) {
            protected Expression doMethod(Environment env, Expression set, Expression value)
               throws ExpressionException {
               ((SetExpression) set).add(element(value, env));
               // add and remove return VoidExpression.INSTANCE, so they give the caller no value.
               return VoidExpression.INSTANCE;
            }
         });

         registerFunction("remove", new MethodFunction(false) {
            protected Expression doMethod(Environment env, Expression set, Expression value)
               throws ExpressionException {
               ((SetExpression) set).remove(element(value, env));
               return VoidExpression.INSTANCE;
            }
         });

         registerFunction("contains", new MethodFunction(false) {
            protected Expression doMethod(Environment env, Expression set, Expression value)
               throws ExpressionException {
               // The Java result is turned into a language boolean.
               return BooleanExpression.valueOf(((SetExpression) set).contains(element(value, env)));
            }
         });
      }

      /** Only a hashable value can be an element of a set. */
      private Validatable element(Expression value, Environment env) throws ArgumentException {
         // Any value that is not Validatable is rejected here, before it reaches the Hashtable.
         if (value instanceof Validatable)
            return (Validatable) value;
         throw new ArgumentException("Set cannot hold " + env.describe(value) +
                                     " because it's not a hashable expression.", value);
      }
   }

   /**
    * One table is created when the class loads and shared by every set; it holds no per-set state.
    */
   private static final SetBuiltins builtinMethods = new SetBuiltins();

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
      // Any SetExpression2 can match, not only this class, because the comparison is by contents
      // through SetUtils.setsEqual.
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
