/*
 * Turns class and interface names into assignment constraints. A name known to the class registry,
 * or failing that the interface registry, yields an ObjectTypeConstraint that accepts only object
 * values whose hasMember reports that name. Constraints are created lazily and cached per name, so
 * repeated lookups return the same instance. The entries enumeration stacks the class registry's
 * elements with the interface registry's.
 */
package calrira.runtime;

import calrira.expr.AssignableTarget;
import calrira.expr.ConstraintViolation;
import calrira.expr.EnumerationStacker;
import calrira.expr.Expression;

import java.util.Enumeration;
import java.util.Hashtable;

public class CalriraClassConstraintSource implements
  calrira.units.UnitProvider {
  
  private ClassRegistry classManager;
  private InterfaceRegistry interfaceRegistry;
  /**
   * Maps names to constraint instances; entries are only ever added here, never removed.
   */
  private Hashtable cache;

  public CalriraClassConstraintSource(ClassRegistry classMgr,
                                    InterfaceRegistry intReg) {
    this.classManager = classMgr;
    this.interfaceRegistry = intReg;
    this.cache = new Hashtable();
  }

  public String getName() {return "CalriraClassConstraintSource";}


  //===============================
  //== Interface implementations
  //===============================

  public AssignableTarget findConstraint(String name) {
    // A cache hit returns the instance built on the first successful lookup, without consulting
    // either registry.
    ObjectTypeConstraint matcher = (ObjectTypeConstraint)cache.get(name);
    if (matcher != null) return matcher;

    // Classes are checked before interfaces, but a name found in both gets the same kind of
    // constraint either way.
    ClassType classVar = classManager.findClass(name);
    if (classVar != null) {
      matcher = new ObjectTypeConstraint(name);
      cache.put(name, matcher);
      return matcher;
    }
    
    ClassDeclaration iface = interfaceRegistry.findInterface(name);
    if (iface != null) {
      matcher = new ObjectTypeConstraint(name);
      cache.put(name, matcher);
      return matcher;
    }

    // Misses are not cached, so an unknown name queries both registries again on every call.
    return null;
  }

  public Enumeration entries() {
    EnumerationStacker stack = new EnumerationStacker();
    stack.push(classManager.elements());
    stack.push(interfaceRegistry.elements());
    return stack;
  }

  public Object get(String name) {return findConstraint(name);}

  /**
   * An object type constraint.
   */
  public static class ObjectTypeConstraint implements AssignableTarget {
    private String typeName;

    public ObjectTypeConstraint(String typeName) {
      this.typeName = typeName;
    }

    public boolean canAssign(Expression val) {
      // Any non-object expression fails, and an object passes only if it reports a member with the
      // constraint's type name.
      if (val instanceof ObjectValue) {
        ObjectValue obj = (ObjectValue) val;
        return obj.hasMember(typeName);
      } else {
        return false;
      }
    }

    /**
     * Same test as canAssign, but throws a ConstraintViolation with a specific message instead of
     * returning false.
     */
    public void assign(Expression val) throws ConstraintViolation {
      // Mirrors canAssign case by case, giving separate messages for a non-object and for an
      // object lacking the type.
      if (val instanceof ObjectValue) {
        ObjectValue obj = (ObjectValue) val;
        if (!obj.hasMember(typeName))
          throw new ConstraintViolation("ConstraintException: Object is not a "
            + typeName, val);
      } else {
        throw new ConstraintViolation("ConstraintException: Expression is not an object, much less a " +
          typeName, val);
      }
    }

    public String getName() {return "Object must be of type " + typeName;}
  }
}
