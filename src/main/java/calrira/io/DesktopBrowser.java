/*
 * Opens a URL in the system browser through java.awt.Desktop, which is reached only by reflection.
 * The singleton constructor probes once whether Desktop exists and reports support. browse then
 * gets the desktop, builds a java.net.URI from the string and invokes Desktop.browse on it. When
 * support is missing, browse returns without output; errors while opening are printed to standard
 * error.
 */
package calrira.io;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DesktopBrowser
  {
	 private static final DesktopBrowser INSTANCE = new DesktopBrowser();

	 private boolean desktopSupported = false;
	 private Class desktopClass = null;

	 private DesktopBrowser()
		{
	  desktopSupported = false;
	  try
		 {
			// Any Throwable here, including the class not being found, leaves desktopSupported
			// false.
			desktopClass = Class.forName("java.awt.Desktop");
			final Object b = desktopClass.
			 getMethod("isDesktopSupported",new Class[0]).
			 invoke(null,new Object[0]);
			// The reflective call returns a boxed Boolean, which equals true only when Desktop
			// reports support.
			if(b.equals(true))
			  desktopSupported = true;
		 }
	  catch(Throwable cnf){} //also no NSFE, IAE, etc
		}

	 public static boolean isDesktopSupported()
		{
	  return INSTANCE.desktopSupported;
		}

	 public static void browse(final String url)
		{
	  if(!INSTANCE.desktopSupported)
		 return;
	  if(INSTANCE.desktopClass == null)
		 return;

	  try
		 {
			final Object desktop = INSTANCE.desktopClass.
			 getMethod("getDesktop",new Class[0]).
			 invoke(null,new Object[0]);
			final Class classURI = Class.forName("java.net.URI");
			final Constructor uriConstructor = classURI.getConstructor( 
			 new Class[] { String.class } );
			final Object uriInstance = uriConstructor.
			 newInstance( new Object[] { url } );
			final Method utip = INSTANCE.desktopClass.
			 getMethod("browse",new Class[]
				{
				  classURI
				});
			utip.invoke(desktop,new Object[]{uriInstance});
		 }
	  catch(Exception e)
		 {
			System.err.println("Error in opening URL: " + e);
		 }
		}

	 /**
	  * Manual check: it opens a page, then keeps the JVM alive for ten seconds (10*1000 ms) before
	  * exiting.
	  */
	 public static void main(final String[] args)
		{
	  browse("http://docs.example/");
	  try
		 {
			System.out.println("Sleeping...");
			Thread.sleep(10*1000);
		 }
	  catch(InterruptedException ie)
		 {
			System.out.println("Interrupted.");
		 }
	  System.out.println("Done sleeping.");
		}

  }
