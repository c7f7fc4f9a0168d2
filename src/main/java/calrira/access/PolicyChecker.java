/*
 * Answers each SecurityChecker question by building the resource involved and asking the
 * permission policy whether the stored user may act on it. Granted checks return silently;
 * refusals throw ParseException with a readable message and null as the second argument. URLs,
 * files and Java class names become resources with prefixed names, so the prefix collections can
 * grant them as a group, while most other checks use shared singleton resources. Files and
 * transformation rules need WRITE, URLs need READ, and all the rest need EXEC.
 */
package calrira.access;

import calrira.expr.ParseException;

import java.io.File;
import java.net.URL;

public class PolicyChecker implements SecurityChecker {
    /**
     * Policy and user are fixed at construction; every check asks about this one user.
     */
    private PermissionPolicy policy;
    private User user;

    public PolicyChecker(PermissionPolicy policy, User user) {
        this.policy = policy;
        this.user = user;
    }

    /**
     * Exposes the policy so callers can add or remove permissions that later checks will see.
     */
    public PermissionPolicy getPolicy() {
        return policy;
    }

    /**
     * The URL's text after "URL:" forms the resource name, so a file: URL falls within
     * FileURLCollection.
     */
    public void checkUrlRead(URL url) throws ParseException {
        if(!policy.isPermitted(user, new UrlResource(url),
                               AccessTypes.READ)) {
            throw new ParseException("Cannot read URL: " +
                                     url.toString(), null);
        }
    }
    public void checkUnsafeEval() throws ParseException {
        if(!policy.isPermitted(user, UnsafeEval.INSTANCE,
                               AccessTypes.EXEC)) {
            throw new ParseException("Cannot perform unsafeEval",null);
        }
    }
    public void checkInclude() throws ParseException {
        if(!policy.isPermitted(user, UseResource.INSTANCE, AccessTypes.EXEC)) {
            throw new ParseException ("Cannot include file.",null);
        }
    }
    /**
     * A fresh resource is built from the class name on each call.
     */
    public void checkCreateJavaObject(String className) throws ParseException {
            if(!policy.isPermitted(user, new NewJavaNode(className), AccessTypes.EXEC)) {
            throw new ParseException ("Cannot create Java object: "+className,null);
        }
    }
    /**
     * Example: className "java.lang.Math" gives the resource "callJava:java.lang.Math", which
     * CallJavaCollection includes.
     */
    public void checkCallStaticMethod(String className) throws ParseException {
        if(!policy.isPermitted(user, new CallJavaResource(className),
                               AccessTypes.EXEC)) {
            throw new ParseException(
                "Cannot call methods on Java class: "+className, null);
        }
    }
    /**
     * Static field access uses the staticJava: prefix, so StaticJavaCollection covers it apart
     * from method calls.
     */
    public void checkAccessStaticField(String className) throws ParseException {
        if(!policy.isPermitted(user, new StaticJavaResource(className),
                               AccessTypes.EXEC)) {
            throw new ParseException(
                "Cannot access static fields in class: "+className, null);
        }
    }
    public void checkDefineFunctions() throws ParseException {
        if(!policy.isPermitted(user, DefineFunctionResource.INSTANCE,
                               AccessTypes.EXEC)) {
            throw new ParseException(
                "Cannot define functions due to security policy.", null);
        }
    }
    public void checkGlobalFlags() throws ParseException {
        if(!policy.isPermitted(user, SetGlobalFlagResource.INSTANCE, AccessTypes.EXEC)) {
            throw new ParseException ("Cannot set global flags due to security policy.", null);
        }
    }
    public void checkPrint() throws ParseException {
        if(!policy.isPermitted(user, PrintResource.INSTANCE,
                               AccessTypes.EXEC)) {
            throw new ParseException(
                "Cannot print to printers due to security policy.", null);
        }
    }
    /**
     * The resource is named from the absolute path, and the message shows that same path.
     */
    public void checkWrite(File file) throws ParseException {
        if(!policy.isPermitted(user, new FileResource(file),
                               AccessTypes.WRITE)) {
            throw new ParseException("Cannot write to '"+
                                     file.getAbsolutePath()+
                                     "' due to security policy.", null);
        }
    }
    public void checkOpenGraphicsWindow() throws ParseException {
        if(!policy.isPermitted(user, GraphicsWindowResource.INSTANCE,
                               AccessTypes.EXEC)) {
            throw new ParseException(
                "Cannot create new graphics window due to security policy.",
                null);
        }
    }
    public void checkConstruct() throws ParseException {
        if(!policy.isPermitted(user, ConstructExpression.INSTANCE,
                               AccessTypes.EXEC)) {
            throw new ParseException(
                "Cannot construct a new expression due to security policy.",
                null);
        }
    }
    public void checkTransform() throws ParseException {
        if(!policy.isPermitted(user, TransformExpressionResource.INSTANCE,
                               AccessTypes.EXEC)) {
            throw new ParseException(
                "Cannot transform expression due to security policy.", null);
        }
    }
    /**
     * Unlike checkTransform, creating a rule needs WRITE rather than EXEC on its resource.
     */
    public void checkTransformRule() throws ParseException {
        if(!policy.isPermitted(user, TransformationRuleResource.INSTANCE,
                               AccessTypes.WRITE)) {
            throw new ParseException(
                "Cannot create a new transformation rule due to security policy.", null);
        }
    }
}
