package calrira.expr;

import java.util.Vector;
import calrira.units.UnitProvider;

/**
 * The table of named constraints (types) that declarations may name,
 * gathered from several constraint sources.
 */
public interface ExpressionContext {

   /** Returns the constraint with the given name, or null. */
   public AssignableTarget findConstraint(String name);

   /** Adds a source of named constraints. */
   public void addConstraintSource(UnitProvider provider);

   /** Removes the named source of constraints. */
   public void removeConstraintSource(String offender);

   /** Evaluate the list of names and return a list of actual constraints,
    * or null if the list is null or empty. */
   public Vector evaluateAll(Vector list) throws ConstraintNotFoundException;

   /** Same as evaluateAll. */
   public Vector getConstraints(Vector list) throws ConstraintNotFoundException;

   /** Same as evaluateAll. */
   public Vector compileConstraints(Vector list) throws ConstraintNotFoundException;
}
