package calrira.access;

import calrira.expr.ParseException;

import java.io.File;
import java.net.URL;

/**
 * Checks made before sensitive operations: reading URLs, unsafe evaluation, including files,
 * creating Java objects, calling static methods, reading static fields, defining functions,
 * setting global flags, printing, writing files, opening graphics windows, and constructing or
 * transforming expressions. Each returns normally when allowed and throws ParseException when
 * refused, so a refusal surfaces as a parse error.
 */
public interface SecurityChecker {
    public void checkUrlRead(URL url) throws ParseException;
    public void checkUnsafeEval() throws ParseException;
    public void checkInclude() throws ParseException;
    public void checkCreateJavaObject(String className) throws ParseException;
    public void checkCallStaticMethod(String className) throws ParseException;
    public void checkAccessStaticField(String className) throws ParseException;
    public void checkDefineFunctions() throws ParseException;
    public void checkGlobalFlags() throws ParseException;
    public void checkPrint() throws ParseException;
    public void checkWrite(File f) throws ParseException;
    public void checkOpenGraphicsWindow() throws ParseException;
    public void checkConstruct() throws ParseException;
    public void checkTransform() throws ParseException;
    public void checkTransformRule() throws ParseException;
}
