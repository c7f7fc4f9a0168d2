/*
 * Checks that a class has a member for every signature an interface declares, matching by name and
 * equal argument count. Each interface signature is compared against a fresh enumeration of the
 * class's member signatures. Every miss is added to one InterfaceNotImplementedException, which is
 * created on the first miss and thrown only after all signatures are checked, so a single failure
 * lists every missing method.
 */
package calrira.runtime;

import calrira.expr.ArrayExpression2;
import calrira.function.FunctionSignature2;

import java.util.Enumeration;

/**
 * Checks that a class implements all the methods of an interface.
 */
public class InterfaceChecker {
    public static void checkInterfaces(ClassType thisClass,
                                       ClassDeclaration decl)
        throws InterfaceNotImplementedException
    {
        InterfaceNotImplementedException ex = null;

        Enumeration interfaceEnum = decl.getDeclarations();
        if (interfaceEnum == null) {
            // null means no declarations
            return;
        }

        while (interfaceEnum.hasMoreElements()) {
            Object obj = interfaceEnum.nextElement();
            FunctionSignature2 sig = (FunctionSignature2) obj;
            String name = sig.getName();
            ArrayExpression2 args = sig.getArguments();

            boolean foundMatch = false;

            // getMembers is called again for each signature because an enumeration can be walked
            // only once.
            Enumeration membersEnum = thisClass.getMembers();
            if (membersEnum == null) {
                // No members means all interface methods are unimplemented.

                if (ex == null) {
                    ex = new InterfaceNotImplementedException(thisClass, decl);
                }

                ex.addMissingMethod(sig);
                continue;
            }

            while (membersEnum.hasMoreElements()) {
                obj = membersEnum.nextElement();

                FunctionSignature2 member = (FunctionSignature2) obj;
                if (!member.getName().equals(name))
                    continue;

                ArrayExpression2 secondArgs = member.getArguments();

                // Only argument counts are compared, so argument names play no part; for example,
                // an interface f(a, b) is met by a member f(x, y) but not by f(x).
                if (sameArity(secondArgs, args)) {
                    foundMatch = true;
                    break;
                }
            }

            if (!foundMatch) {
                if (ex == null) {
                    ex = new InterfaceNotImplementedException(thisClass, decl);
                }

                ex.addMissingMethod(sig);
            }
        }

        if (ex != null)
            throw ex;
    }

    private static boolean sameArity(ArrayExpression2 first,
                                     ArrayExpression2 second)
    {
        int firstArity = first.getArgCount();
        int secondArity = second.getArgCount();

        if (secondArity > firstArity)
            return false;
        else if (secondArity == firstArity) {
            return true;
        }
        else
            return false;
    }
}
