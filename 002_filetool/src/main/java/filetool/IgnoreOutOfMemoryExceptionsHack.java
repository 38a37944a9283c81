/*
 * Wraps the existing default uncaught-exception handler. An OutOfMemoryError for Java heap space
 * thrown in an AWT image fetcher thread is swallowed and only sets CacheElement.lowMemory. Every
 * other throwable goes to the wrapped handler.
 */
package filetool;

import filetool.util.image.CacheElement;

public class IgnoreOutOfMemoryExceptionsHack implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	public static void init()
	{
		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler(); 
		// Throws if no handler is installed, since every other throwable needs one to go to.
		if ( defaultUncaughtExceptionHandler == null )
			throw new RuntimeException("Thread.getDefaultUncaughtExceptionHandler() == null"); 
		Thread.setDefaultUncaughtExceptionHandler(new IgnoreOutOfMemoryExceptionsHack(defaultUncaughtExceptionHandler));
	}

	public IgnoreOutOfMemoryExceptionsHack(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
	{
		this.defaultUncaughtExceptionHandler=uncaughtExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		String threadName = t.getName();
		String message = e.getMessage();
		Class<? extends Throwable> excc = e.getClass();
    Class<?> tc = t.getClass();
		// All four tests must pass: the thread name prefix, the exact message, the exact class (a
		// subclass does not match) and the thread's class name.
		if ( threadName.startsWith("Image Fetcher ") && "Java heap space".equals(message) && excc.equals(OutOfMemoryError.class) && tc.getCanonicalName().equals("sun.awt.image.ImageFetcher") )
		{
			System.err.println("OutOfMemoryError: Java heap space in image loader thread ignored => "+CacheElement.class.getSimpleName()+".lowMemory = true;");
			CacheElement.lowMemory  = true;
		}
		else
		{
			defaultUncaughtExceptionHandler.uncaughtException(t, e);
		}
	}
}
