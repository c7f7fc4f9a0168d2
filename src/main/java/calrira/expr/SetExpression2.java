package calrira.expr;

/**
 * This is a Calrira data type that implements a set of objects, that is a
 * collection of unique elements.  It can be iterated over, and it allows
 * membership tests with the contains() member function.
 */

public interface SetExpression2 extends Expression {

   /**
    * Elements are Validatable, so contains and remove rely on their equals() and hashCode(); two
    * UnitExpressions of 3 m are the same element.
    */
   String SET_NAME = "set";

   /**
    * Returns true iff this set contains a value that is semantically equivalent (equals) to the
    * specified parameter.
    */
   public boolean contains(Validatable val);

   /**
    * Adds the specified value to the set.
    */
   public void add(Validatable val);

   /**
    * Removes any object from the set that is semantically equivalent (equals) to the passed value.
    */
   public void remove(Validatable val);

   /**
    * Returns an enumerable over all of the stored elements of this set.
    */
   public EnumerableExpression getIterable();

   /**
    * Returns the number of elements in this set.
    */
   public int size();

   /**
    * Deletes all the elements of this set.
    */
   public void clear();
}
