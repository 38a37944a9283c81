/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyLog, written from this project's callers; only the members they call. */
package arcommon.exception;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * The program's log. Each entry is one line "yyyy-MM-dd HH:mm:ss LEVEL: text", where line breaks
 * in the text are written as "<newline>". Lines are kept in memory (getLog) and, while
 * logToFile is set and logFileName is given, appended (UTF-8) to that file. Listeners receive
 * each new line as the action command of an ActionEvent, on the Swing event thread.
 */
public class MyLog
{
	/** The file the log lines are appended to; set by the program at start. */
	public static String logFileName;

	private static boolean logToFile = true;

	/** At most this many lines are kept in memory; the oldest are dropped. */
	private static final int MAX_LINES_IN_MEMORY = 10000;

	private static final List<String> lines = new ArrayList<String>();
	private static final List<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();

	public static void logCheckpoint(String text)
	{
		log("CHECKPOINT", text);
	}

	/**
	 * Logs an error at the caller's source line.
	 */
	public static void logError()
	{
		log("ERROR", "Error at " + callerLine());
	}

	public static void logError(String text)
	{
		log("ERROR", text);
	}

	public static void logWarning(String text)
	{
		log("WARNING", text);
	}

	/**
	 * A copy of the lines logged so far, oldest first.
	 */
	public static List<String> getLog()
	{
		synchronized (lines)
		{
			return new ArrayList<String>(lines);
		}
	}

	public static boolean getLogToFile()
	{
		return logToFile;
	}

	public static void setLogToFile(boolean logToFile)
	{
		MyLog.logToFile = logToFile;
	}

	public static void addActionListener(ActionListener actionListener)
	{
		listeners.add(actionListener);
	}

	public static void removeActionListener(ActionListener actionListener)
	{
		listeners.remove(actionListener);
	}

	private static void log(String level, String text)
	{
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + level + ": " + String.valueOf(text).stripTrailing().replace("\r\n", "<newline>").replace("\n", "<newline>").replace("\r", "<newline>");
		synchronized (lines)
		{
			lines.add(line);
			if (lines.size() > MAX_LINES_IN_MEMORY)
			{
				lines.remove(0);
			}
			writeToFile(line);
		}
		fire(line);
	}

	private static void writeToFile(String line)
	{
		String fileName = logFileName;
		if (!logToFile || fileName == null || fileName.length() == 0)
		{
			return;
		}
		try
		{
			File parent = new File(fileName).getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileName, true), StandardCharsets.UTF_8))
			{
				writer.write(line);
				writer.write(System.lineSeparator());
			}
		}
		catch (IOException e)
		{
			System.err.println("Could not write to the log file " + fileName + ": " + e);
		}
	}

	private static void fire(final String line)
	{
		if (listeners.isEmpty())
		{
			return;
		}
		Runnable notify = new Runnable()
		{
			@Override
			public void run()
			{
				ActionEvent event = new ActionEvent(MyLog.class, ActionEvent.ACTION_PERFORMED, line);
				for (ActionListener listener : listeners)
				{
					listener.actionPerformed(event);
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			notify.run();
		}
		else
		{
			SwingUtilities.invokeLater(notify);
		}
	}

	private static String callerLine()
	{
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// 0 is callerLine, 1 is logError(), 2 is its caller
		return stack.length > 2 ? stack[2].toString() : "unknown place";
	}
}
