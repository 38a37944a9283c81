/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ApplicationUtil, written from this project's callers; only the members they call. */
package arcommon;

import arcommon.exception.ExceptionUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;

public class ApplicationUtil
{
	/**
	 * No separate user data folder is configured by this replacement: the empty string lets the
	 * program fall back to its own "Offset lib.txt" / current folder logic.
	 */
	public static final String USER_DATA_PATH = "";

	/**
	 * The user's home folder, ending with the separator.
	 */
	public static final String USER_HOME = withSeparator(System.getProperty("user.home", ""));

	private static int applicationBuild;

	private static String withSeparator(String path)
	{
		if (path.length() == 0 || path.endsWith(File.separator) || path.endsWith("/"))
		{
			return path;
		}
		return path + File.separator;
	}

	/**
	 * Starts a GUI application without redirecting output to a crash log (the program chooses
	 * its own log). Installs the default uncaught-exception handler: the exception is printed to
	 * stderr; in a GUI session an Exception goes through ExceptionUtil.printLogAndShowException,
	 * which also logs it and shows it in an error dialog.
	 */
	public static void initGuiApplicationDontSetCrashLog(String applicationName, String version, int build)
	{
		System.out.println(applicationName + " " + version + " (build " + build + ")");
		applicationBuild = build;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				System.err.println("Uncaught exception in thread \"" + thread.getName() + "\":");
				if (throwable instanceof Exception && !GraphicsEnvironment.isHeadless())
				{
					try
					{
						// Prints the stack trace as well
						ExceptionUtil.printLogAndShowException((Exception) throwable);
						return;
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * The build given to initGuiApplicationDontSetCrashLog (read by the update checker stand-in).
	 */
	public static int getApplicationBuild()
	{
		return applicationBuild;
	}
}
