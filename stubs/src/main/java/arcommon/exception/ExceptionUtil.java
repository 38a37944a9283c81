/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ExceptionUtil, written from this project's callers; only the members they call. */
package arcommon.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ExceptionUtil
{
	/**
	 * The exception's stack trace (with its causes) as text.
	 */
	public static String exceptionStackToString(Exception e)
	{
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		printWriter.flush();
		return stringWriter.toString();
	}

	/**
	 * Prints the stack trace on stderr.
	 */
	public static void printException(Exception e)
	{
		e.printStackTrace();
	}

	/**
	 * Prints the stack trace on stderr, logs it in MyLog as an error and shows it in an error
	 * dialog. On the event thread the dialog is modal and the call returns when it is closed;
	 * from any other thread the dialog is queued on the event thread and the call returns at
	 * once.
	 */
	public static void printLogAndShowException(Exception e)
	{
		e.printStackTrace();
		final String stack = exceptionStackToString(e);
		MyLog.logError(stack);
		final String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		Runnable show = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					JTextArea textArea = new JTextArea(stack, 15, 80);
					textArea.setEditable(false);
					textArea.setCaretPosition(0);
					Object[] content = { message, new JScrollPane(textArea) };
					JOptionPane.showMessageDialog(null, content, "Fejl", JOptionPane.ERROR_MESSAGE);
				}
				catch (RuntimeException ex)
				{
					// No display (headless): the exception is already on stderr and in the log
					System.err.println("Could not show the error dialog: " + ex);
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			show.run();
		}
		else
		{
			SwingUtilities.invokeLater(show);
		}
	}
}
