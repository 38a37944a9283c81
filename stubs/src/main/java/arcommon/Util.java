/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of Util, written from this project's callers; only the members they call. */
package arcommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Util
{
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	public static boolean isWindowsOS()
	{
		return OS_NAME.startsWith("windows");
	}

	public static boolean isLinuxOS()
	{
		return OS_NAME.startsWith("linux");
	}

	private static boolean isMacOS()
	{
		return OS_NAME.startsWith("mac");
	}

	/**
	 * Sleeps; an interrupt only ends this sleep early.
	 */
	public static void sleep(int milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			// The callers poll flags of their own, so the interrupt is not passed on.
		}
	}

	/**
	 * A new list holding the elements in their natural order.
	 */
	public static <T extends Comparable<? super T>> List<T> sortCollection(Collection<T> collection)
	{
		List<T> list = new ArrayList<T>(collection);
		Collections.sort(list);
		return list;
	}

	// ------------------------------------------------------------------
	// Messages with the caller's source line
	// ------------------------------------------------------------------

	private static String callerLocation()
	{
		return StackWalker.getInstance().walk(frames -> frames
				.filter(f -> !f.getClassName().equals(Util.class.getName()))
				.findFirst()
				.map(f -> f.getClassName() + "." + f.getMethodName() + "(" + f.getFileName() + ":" + f.getLineNumber() + ")")
				.orElse("?"));
	}

	/**
	 * Prints the caller's class, method and line to stdout.
	 */
	public static void printMessageWithSourceLine()
	{
		System.out.println(callerLocation());
	}

	public static void printMessageWithSourceLine(String message)
	{
		System.out.println(callerLocation() + ": " + message);
	}

	public static void printMessageWithSourceLine(Object message)
	{
		System.out.println(callerLocation() + ": " + message);
	}

	public static void printMessageWithSourceLine(int message)
	{
		System.out.println(callerLocation() + ": " + message);
	}

	// ------------------------------------------------------------------
	// Opening with the desktop
	// ------------------------------------------------------------------

	/**
	 * Starts the command and waits up to 3 s: an exit code other than 0 in that time, or a command
	 * that cannot be started, throws a RuntimeException naming the command. A command still
	 * running after that (a program opened in the foreground) counts as success.
	 */
	private static void runDesktopCommand(String... command)
	{
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process process;
		try
		{
			process = processBuilder.start();
			process.getOutputStream().close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Kunne ikke starte \"" + String.join(" ", command) + "\": " + e.getMessage(), e);
		}
		try
		{
			if (process.waitFor(3, TimeUnit.SECONDS) && process.exitValue() != 0)
			{
				throw new RuntimeException("\"" + String.join(" ", command) + "\" fejlede med exit kode " + process.exitValue());
			}
		}
		catch (InterruptedException e)
		{
			// Not waited for; the command keeps running.
		}
	}

	private static void openWithDesktop(String fileName)
	{
		if (isWindowsOS())
		{
			runDesktopCommand("rundll32", "url.dll,FileProtocolHandler", fileName);
		}
		else if (isMacOS())
		{
			runDesktopCommand("open", fileName);
		}
		else
		{
			runDesktopCommand("xdg-open", fileName);
		}
	}

	/**
	 * Opens the file with the program the desktop has for it (xdg-open on Linux).
	 */
	public static void openFile(String fileName)
	{
		openWithDesktop(fileName);
	}

	/**
	 * Opens the folder in the desktop's file manager (xdg-open on Linux).
	 */
	public static void openDirectory(String directory)
	{
		if (isWindowsOS())
		{
			runDesktopCommand("explorer", directory);
		}
		else
		{
			openWithDesktop(directory);
		}
	}

	/**
	 * Opens the folder holding the file; Windows Explorer and the macOS Finder also select the
	 * file, on Linux the folder is opened with xdg-open.
	 */
	public static void openContainedDirectoryAndSelectFile(String fileName)
	{
		if (isWindowsOS())
		{
			runDesktopCommand("explorer", "/select," + fileName);
		}
		else if (isMacOS())
		{
			runDesktopCommand("open", "-R", fileName);
		}
		else
		{
			File parent = new File(fileName).getAbsoluteFile().getParentFile();
			openWithDesktop(parent == null ? fileName : parent.getPath());
		}
	}
}
