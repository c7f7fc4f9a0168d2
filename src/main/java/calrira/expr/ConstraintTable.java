/*
 * Resolves constraint names against a list of registered providers, turning a list of names into
 * the matching constraint objects in the same order.
 */
package calrira.expr;

import java.util.Vector;
import calrira.units.ProviderCollection;
import calrira.units.ProviderList;
import calrira.units.UnitProvider;

public class ConstraintTable implements ExpressionContext {
   private ProviderCollection constraints;

   public ConstraintTable() {
      constraints = new ProviderList();
   }

   public AssignableTarget findConstraint(String name) {
      // Returns null when no provider knows the name. The cast assumes every provider answers with
      // an AssignableTarget.
      return (AssignableTarget) constraints.get(name);
   }

   public void addConstraintSource(UnitProvider provider) {
      constraints.add(provider);
   }

   /**
    * Removes the named source of constraints from the table.
    */
   public void removeConstraintSource(String offender) {
      constraints.remove(offender);
   }

   /** Evaluate the list of names and return a list of actual constraints,
    * or null if the list is null or empty. */
   public Vector evaluateAll(Vector list) throws ConstraintNotFoundException {
      if (list != null && list.size() > 0) {
         int i;
         int size = list.size();

         // Sized to the input, since each name yields exactly one entry.
         Vector output = new Vector(size);

         for (i = 0; i < size; i++) {
            String offender = (String) list.elementAt(i);
            AssignableTarget constraint = findConstraint(offender);
            // Resolution stops at the first unknown name. For ["date", "foo"] the exception names
            // foo, and no partial list is returned.
            if (constraint == null)
               throw new ConstraintNotFoundException(offender, null);
            output.addElement(constraint);
         }
         return output;
      } else
         return null;
   }

   public Vector getConstraints(Vector list) throws ConstraintNotFoundException {
      return evaluateAll(list);
   }

   /**
    * getConstraints and compileConstraints both return exactly what evaluateAll returns.
    */
   public Vector compileConstraints(Vector list) throws ConstraintNotFoundException {
      return evaluateAll(list);
   }
}
