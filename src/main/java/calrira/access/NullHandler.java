/*
 * SecurityChecker whose every check method has an empty body, so each check returns normally
 * without throwing, whatever its argument.
 */
package calrira.access;

import java.io.File;
import java.net.URL;

public class NullHandler implements SecurityChecker {

	/**
	 * One shared instance; the private constructor blocks others, and since it holds no state it
	 * can serve any caller.
	 */
	public static final NullHandler INSTANCE = new NullHandler();

	private NullHandler() {
	}

	public void checkUrlRead(URL url) { }

	public void checkUnsafeEval() { }

	public void checkInclude() { }

	public void checkCreateJavaObject(String className) { }

	public void checkCallStaticMethod(String methodName) { }

	public void checkAccessStaticField(String fieldName) { }

	public void checkDefineFunctions() { }

	public void checkGlobalFlags() { }

	public void checkPrint() { }

	public void checkWrite(File file) { }

	public void checkOpenGraphicsWindow() { }

	public void checkConstruct() { }

	public void checkTransform() { }

	public void checkTransformRule() { }
}
