/*
 * Holds an interface name and its method signatures in insertion order; duplicates are kept as
 * added, and getDeclarations enumerates the stored list.
 */
package calrira.runtime;

import calrira.function.FunctionSignature2;

import java.util.Enumeration;

public class SimpleInterfaceSpec implements ClassDeclaration {

  private String name;
  private java.util.Vector methods;

  public SimpleInterfaceSpec(String name) {
    this.name = name;
    this.methods = new java.util.Vector();
  }

  public void addMethod(FunctionSignature2 sig) {
    methods.addElement(sig);
  }

  public String getName() {return name;}

  public Enumeration getDeclarations() {
    return methods.elements();
  }
}
