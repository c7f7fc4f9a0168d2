package calrira.runtime;

import calrira.function.FunctionSignature2;
import calrira.parser.CalriraParserException;

import java.util.Vector;

/**
 * If an interface is not properly implemented, this will be thrown.
 * It holds additional information as to the methods that are not
 * properly implemented.
 */
public class InterfaceNotImplementedException
  extends CalriraParserException {

  /**
   * Filled in after construction through addMissingMethod.
   */
  private Vector missingMethods = new Vector();

  public InterfaceNotImplementedException(ClassType theClass,
                                          ClassDeclaration checkFor) {
    // The message ends with "Missing methods are:", and toString appends the list after it.
    super("Class " + theClass.getName() +
          " does not properly implement interface \"" 
          + checkFor.getName() + "\".\n  Missing methods are:");
  }


  public void addMissingMethod(FunctionSignature2 fs) {
    missingMethods.addElement(fs);
  }

  /**
   * Each missing method goes on its own indented line. With no entries, only the base message is
   * returned.
   */
  public String toString() {
    int size = missingMethods.size();

    if (size == 0) 
      return super.getMessage();
    else {
      StringBuffer sb = new StringBuffer(super.getMessage());
      for (int i=0; i<size; i++) {
        sb.append("\n  " + missingMethods.elementAt(i));
      }
      return new String(sb);
    }
  }

}
