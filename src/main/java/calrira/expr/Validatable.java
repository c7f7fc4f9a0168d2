package calrira.expr;

/**
 * Any objects that must be usable with Java datastructures 
 * need to be able to implement means for being tested for
 * equality with another (equals), and for being hashable 
 * in a hash table.  If an Expression needs to fulfill these needs, it needs to
 * implement this interface.
 */
public interface Validatable extends Expression {

   /**
    * Redeclared from Object to make value equality part of the contract; equal objects must give
    * equal hash codes in hash tables.
    */
   public int hashCode();
   public boolean equals(Object other);
   public void validate();
}
