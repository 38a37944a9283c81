/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ProcessUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class ProcessUtil
{
	/**
	 * True when a process whose program file name is processName (case-insensitive, e.g.
	 * "firefox.exe") is running.
	 */
	public static boolean isProcessRunning(String processName)
	{
		if (processName == null || processName.length() == 0)
		{
			return false;
		}
		return ProcessHandle.allProcesses().anyMatch(p ->
		{
			Optional<String> command = p.info().command();
			return command.isPresent() && new File(command.get()).getName().equalsIgnoreCase(processName);
		});
	}

	/**
	 * Starts the program with the arguments and returns the running process, or null when it
	 * cannot be started. The command is the program's file name; "&lt;split&gt;" may separate
	 * extra leading arguments ("prog&lt;split&gt;-x"). The process's output goes to this
	 * program's stdout/stderr.
	 */
	public static Process startCommand(String command, String[] arguments)
	{
		if (command == null || command.length() == 0)
		{
			return null;
		}
		List<String> commandLine = new ArrayList<String>(Arrays.asList(command.split("<split>")));
		if (arguments != null)
		{
			commandLine.addAll(Arrays.asList(arguments));
		}
		ProcessBuilder processBuilder = new ProcessBuilder(commandLine);
		processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
		try
		{
			Process process = processBuilder.start();
			process.getOutputStream().close();
			return process;
		}
		catch (Exception e)
		{
			System.err.println("Start of " + commandLine + " failed: " + e);
			return null;
		}
	}
}
