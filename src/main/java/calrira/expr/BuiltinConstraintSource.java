/*
 * Supplies a fixed set of named type constraints, each checking that a value is an instance of one
 * expression class. A static table maps names such as "date" or "unit" to constraint objects and
 * is built once when the class loads. getConstraint, get and entries only read that table and
 * never change it. Each constraint's assign returns quietly for a matching value and otherwise
 * throws a ConstraintViolation through the shared reject helper. canAssign applies the same test
 * without throwing.
 */
package calrira.expr;

import java.util.Enumeration;
import java.util.Hashtable;
import calrira.units.UnitProvider;

/** A simple constraint source that implements some built-in constraints,
 * many relating to built-in reference types. */
public class BuiltinConstraintSource implements UnitProvider {
   /**
    * Shared instance. It is created before the static table below is filled, which works only
    * because the constructor does not touch the table.
    */
   public static final BuiltinConstraintSource INSTANCE = new BuiltinConstraintSource();

   public String getName() {
      return "BuiltinConstraintSource";
   }

   /**
    * Returns null for a name not in the table, and a null name makes Hashtable.get throw
    * NullPointerException.
    */
   public AssignableTarget getConstraint(String name) {
      return (AssignableTarget) constraintsByName.get(name);
   }

   /**
    * Enumerates the registered names in Hashtable order, which need not match the order they are
    * put in below.
    */
   public Enumeration entries() {
      return constraintsByName.keys();
   }

   /** Map of constraints by name */
   private static Hashtable constraintsByName = new Hashtable();
   static {
      constraintsByName.put("array", new ArrayConstraint("array"));
      constraintsByName.put("boolean", new BooleanConstraint("boolean"));
      constraintsByName.put("date", new DateConstraint("date"));
      constraintsByName.put("dict", new DictConstraint("dict"));
      constraintsByName.put("set", new SetConstraint("set"));
      constraintsByName.put("regexp", new RegexpConstraint("regexp"));
      // "string" accepts StringExpression, the same type MatchExpression treats as a
      // string.
      constraintsByName.put("string", new StringConstraint("string"));
      constraintsByName.put("subst", new SubstConstraint("subst"));
      constraintsByName.put("unit", new UnitConstraint("unit"));
      constraintsByName.put("graphics", new GraphicsConstraint("graphics"));
   }

   /**
    * Generic lookup reached through UnitProvider. It gives the same result as getConstraint,
    * including null for unknown names.
    */
   public Object get(String name) {
      return getConstraint(name);
   }

   /** General framework for the various constraints below-- This just issues
    * an exception when a constraint is not met. */
   private static abstract class TypeConstraint implements AssignableTarget {
      private String typeName;

      TypeConstraint(String type) {
         typeName = type;
      }

      public abstract void assign(Expression result) throws ConstraintViolation;

      /**
       * Describes the rule rather than naming the source, e.g. "Object must be of the built-in
       * type date" for the "date" entry.
       */
      public String getName() {
         return "Object must be of the built-in type " + typeName;
      }

      /** Throw a constraint violation-- should be used in implementing
       * assign() when an expression cannot be assigned to the accumulator. */
      protected void reject(Expression bad) throws ConstraintViolation {
         throw new ConstraintViolation("Constraint not met--item must be of the built-in type " + typeName, bad);
      }

      public abstract boolean isInstance(Expression option);

      /**
       * The non-throwing form of the same test: it is true exactly when assign would not throw,
       * for every subclass here.
       */
      public boolean canAssign(Expression e) {
         return isInstance(e);
      }
   }

   private static class ArrayConstraint extends TypeConstraint {
      private ArrayConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         // Nothing is stored on success. A constraint only checks, so one instance can serve every
         // lookup.
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         // Only ArrayExpression2 instances pass. Any other expression is rejected, and so is null,
         // since instanceof is false for null.
         return (option instanceof ArrayExpression2);
      }
   }

   private static class StringConstraint extends TypeConstraint {
      private StringConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         return (option instanceof StringExpression);
      }

   }

   private static class DateConstraint extends TypeConstraint {
      private DateConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         return (option instanceof DateValueExpression);
      }
   }

   private static class DictConstraint extends TypeConstraint {
      private DictConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         return (option instanceof DictionaryExpression);
      }
   }

   private static class SetConstraint extends TypeConstraint {
      private SetConstraint(String type) {
          super(type);
      }
      
      
      public void assign(Expression result) throws ConstraintViolation {
          if (!isInstance(result)) reject(result);
       }

       public boolean isInstance(Expression option) {
          return (option instanceof SetExpression2);
       }
   }
   
   private static class BooleanConstraint extends TypeConstraint {
      private BooleanConstraint(String type) {
          super(type);
      }
      
      
      public void assign(Expression result) throws ConstraintViolation {
          if (!isInstance(result)) reject(result);
       }

       public boolean isInstance(Expression option) {
          // Accepts any value implementing Truthable, so the test is on that interface rather than
          // on one concrete boolean class.
          return (option instanceof Truthable);
       }
   }
   
   
   private static class RegexpConstraint extends TypeConstraint {
      private RegexpConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         return (option instanceof Regexp);
      }
   }

   private static class SubstConstraint extends TypeConstraint {
      private SubstConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         return (option instanceof Substitution);
      }
   }

   private static class UnitConstraint extends TypeConstraint {
      private UnitConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         // Any UnitValue passes regardless of its dimensions; this constraint checks no
         // dimensions.
         return (option instanceof UnitValue);
      }
   }

   private static class GraphicsConstraint extends TypeConstraint {
      private GraphicsConstraint(String name) {
         super(name);
      }

      public void assign(Expression result) throws ConstraintViolation {
         if (!isInstance(result)) reject(result);
      }

      public boolean isInstance(Expression option) {
         return (option instanceof GraphicsExpression);
      }
   }

}
